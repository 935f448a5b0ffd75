/*
 * Stores up to five arguments and, when invoked with a composer and a changed value, passes them
 * to one of three content functions chosen by mode.
 */
package unnamed;

import dev.ralmevo.nextbox.data.Profile;
import dev.ralmevo.nextbox.ui.TestResultsKt;
import dev.ralmevo.nextbox.ui.screens.NodesScreenKt;
import dev.ralmevo.nextbox.ui.screens.RuleSheetsKt;
import dev.ralmevo.nextbox.ui.theme.NbColors;

import java.util.List;

public final class ScreenContentLambda implements Lambda2 {

   // 0: nodes screen items, 1: rule sheet wrapper, otherwise test results
   public final int mode;
   /**
    * Holds NbColors for mode 0, a Callback for mode 1 and a Profile otherwise; invoke casts it to
    * match.
    */
   public final Object content;
   public final boolean flag;
   /**
    * Holds a List, a Lambda3 or a UiModifier by the same mode rule.
    */
   public final Object items;
   public final int first;
   public final int second;


   /**
    * General constructor: any mode besides 0 and 1 selects the test results call.
    */
   public ScreenContentLambda(Object content, boolean flag, Object items, int first, int second, int mode) {
      super();
      this.mode = mode;
      this.content = content;
      this.flag = flag;
      this.items = items;
      this.first = first;
      this.second = second;
   }

   /**
    * Nodes-only shortcut that fixes mode 0; flag comes first here but second in the general
    * constructor.
    */
   public ScreenContentLambda(boolean flag, NbColors colors, int first, int second, List list) {
      super();
      this.mode = 0;
      this.flag = flag;
      this.content = colors;
      this.first = first;
      this.second = second;
      this.items = list;
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      switch(this.mode) {
         case 0:
            return NodesScreenKt.nodesScreenItems(flag, (NbColors)this.content, first, second, (List)this.items, (UiComposer)composer, (Integer)changed);
         case 1:
            return RuleSheetsKt.sheetWrapper((Callback)this.content, flag, (Lambda3)this.items, first, second, (UiComposer)composer, (Integer)changed);
         default:
            return TestResultsKt.invokeTestResults((Profile)this.content, flag, (UiModifier)this.items, first, second, (UiComposer)composer, (Integer)changed);
      }
   }
}
