/*
 * Bundles a kind tag, the screen colors and two untyped values into one unary callback, whose
 * invoke casts them and forwards them to one of two UsageScreenKt content builders.
 */
package unnamed;

import dev.ralmevo.nextbox.data.UsageReport;
import dev.ralmevo.nextbox.ui.screens.UsageScreenKt;
import dev.ralmevo.nextbox.ui.theme.NbColors;

public final class UsageScreenCallback implements UnaryFunction {
   /**
    * Only 0 selects the toggle content; any other value, negative included, selects the report
    * content.
    */
   public final int kind;
   public final NbColors colors;
   public final Object first;
   public final Object second;

   public UsageScreenCallback(Object first, Object second, NbColors colors, int kind) {
      this.kind = kind;
      this.colors = colors;
      this.first = first;
      this.second = second;
   }

   // Dispatches to the UsageScreen content block selected by kind.
   @Override
   public final Object invoke(Object argument) {
      switch (this.kind) {
         case 0:
            // Casts run here, so a first or second whose type does not match kind fails with
            // ClassCastException on the call, not at construction.
            return UsageScreenKt.usageToggleContent((MutableBool)this.first, (AnimatedState)this.second, this.colors, (UsageContinuation)argument);
         default:
            return UsageScreenKt.usageReportContent((UsageReport)this.first, (ReportState)this.second, this.colors, (ReportContinuation)argument);
      }
   }
}
