/*
 * Holds every argument for either the nodes screen content or the rules screen content and makes
 * that call later, when invoked with a scope, a composer and a changed value. Each constructor
 * fixes mode and fills the shared fields, and invoke switches on mode and passes the fields back
 * in the order that screen function expects. Several slots are typed Object because the two
 * screens keep different kinds of values in them, and invoke casts each slot back to the type its
 * constructor stored.
 */
package unnamed;

import dev.ralmevo.nextbox.data.Group;
import dev.ralmevo.nextbox.data.Settings;
import dev.ralmevo.nextbox.ui.DragState;
import dev.ralmevo.nextbox.ui.Selection;
import dev.ralmevo.nextbox.ui.Toaster;
import dev.ralmevo.nextbox.ui.screens.NodesScreenKt;
import dev.ralmevo.nextbox.ui.screens.RulesScreenKt;
import dev.ralmevo.nextbox.ui.theme.NbColors;

import java.util.List;

public final class ScreenLambda implements Lambda3 {

   // 0: nodes screen content, 1: rules screen content
   public final int mode;
   /**
    * Holds Settings in mode 1; in mode 0 it carries the nodes list instead.
    */
   public final Object settings;
   public final NbColors colors;
   /**
    * Holds a Callback in mode 1 and the card list in mode 0.
    */
   public final Object cs;
   public final List list;
   /**
    * Holds a Lambda1 in mode 1 and the rows list in mode 0.
    */
   public final Object es;
   public final Selection selection;
   public final UiScope panel;
   public final AnimatedState onSelect;
   public final AnimatedState onDelete;
   public final AnimatedState onEdit;
   public final AnimatedState onToggle;
   public final AnimatedState onMove;
   public final AnimatedState onDrop;
   /**
    * Holds a DragState in mode 1 and a MutableAnimatedState in mode 0.
    */
   public final Object dragState;
   public final MutableAnimatedState onDragStart;
   /**
    * Holds a Lambda1 in mode 1 and a MutableAnimatedState in mode 0; invoke casts it to match.
    */
   public final Object onScroll;
   public final Toaster toaster;
   /**
    * Holds a Lambda1 in mode 1; in mode 0 it holds a MutableAnimatedState, which invoke passes on
    * as an AnimatedState.
    */
   public final Object onClick;
   public final MutableAnimatedState onLongPress;
   public final MutableAnimatedState onRefresh;
   public final MutableAnimatedState onFilter;
   public final MutableAnimatedState onSort;
   public final MutableAnimatedState onCopy;
   public final MutableAnimatedState onPaste;
   /**
    * Holds a Lambda1 in mode 1; in mode 0 it holds the Group, despite its name.
    */
   public final Object onDismiss;
   public final MutableAnimatedState onClose;


   /**
    * Rules-screen constructor: it sets mode to 1 and stores each argument in the field of the same
    * name, so invoke takes the default branch.
    */
   public ScreenLambda(Settings settings, NbColors colors, Callback cs, List list, Lambda1 es, Selection selection, UiScope panel, MutableAnimatedState onSelect, MutableAnimatedState onDelete, MutableAnimatedState onEdit, MutableAnimatedState onToggle, MutableAnimatedState onMove, MutableAnimatedState onDrop, DragState dragState, MutableAnimatedState onDragStart, Lambda1 onScroll, Toaster toaster, Lambda1 onClick, MutableAnimatedState onLongPress, MutableAnimatedState onRefresh, MutableAnimatedState onFilter, MutableAnimatedState onSort, MutableAnimatedState onCopy, MutableAnimatedState onPaste, Lambda1 onDismiss, MutableAnimatedState onClose) {
      super();
      this.mode = 1;
      this.settings = settings;
      this.colors = colors;
      this.cs = cs;
      this.list = list;
      this.es = es;
      this.selection = selection;
      this.panel = panel;
      this.onSelect = onSelect;
      this.onDelete = onDelete;
      this.onEdit = onEdit;
      this.onToggle = onToggle;
      this.onMove = onMove;
      this.onDrop = onDrop;
      this.dragState = dragState;
      this.onDragStart = onDragStart;
      this.onScroll = onScroll;
      this.toaster = toaster;
      this.onClick = onClick;
      this.onLongPress = onLongPress;
      this.onRefresh = onRefresh;
      this.onFilter = onFilter;
      this.onSort = onSort;
      this.onCopy = onCopy;
      this.onPaste = onPaste;
      this.onDismiss = onDismiss;
      this.onClose = onClose;
   }

   /**
    * Nodes-screen constructor: it sets mode to 0 and, unlike the other constructor, stores nodes,
    * cardList, group and rows in slots named for other things, which invoke reads back with casts
    * in its first branch.
    */
   public ScreenLambda(List list, Selection selection, List nodes, MutableAnimatedState onDragStart, UiScope panel, Toaster toaster, MutableAnimatedState onSelect, MutableAnimatedState onLongPress, MutableAnimatedState onRefresh, MutableAnimatedState onDelete, List cardList, AnimatedState onEdit, NbColors colors, MutableAnimatedState onFilter, Group group, MutableAnimatedState onSort, MutableAnimatedState onToggle, MutableAnimatedState onMove, List rows, MutableAnimatedState onDrop, MutableAnimatedState onCopy, MutableAnimatedState onPaste, MutableAnimatedState onClose, MutableAnimatedState onClick, MutableAnimatedState dragState, MutableAnimatedState onScroll) {
      super();
      this.mode = 0;
      this.list = list;
      this.selection = selection;
      this.settings = nodes;
      this.onDragStart = onDragStart;
      this.panel = panel;
      this.toaster = toaster;
      this.onSelect = onSelect;
      this.onLongPress = onLongPress;
      this.onRefresh = onRefresh;
      this.onDelete = onDelete;
      this.cs = cardList;
      this.onEdit = onEdit;
      this.colors = colors;
      this.onFilter = onFilter;
      this.onDismiss = group;
      this.onSort = onSort;
      this.onToggle = onToggle;
      this.onMove = onMove;
      this.es = rows;
      this.onDrop = onDrop;
      this.onCopy = onCopy;
      this.onPaste = onPaste;
      this.onClose = onClose;
      this.onClick = onClick;
      this.dragState = dragState;
      this.onScroll = onScroll;
   }

   /**
    * Forwards the stored fields plus the three call arguments. Scope is cast to ContainerScope for
    * nodes and to ContentScope for rules, and changed is cast to Integer, so a caller passing
    * other types gets a ClassCastException.
    */
   @Override
   public Object invoke(Object scope, Object composer, Object changed) {
      switch(this.mode) {
         case 0:
            // The argument order here mirrors the second constructor's parameter order, with each
            // Object slot cast back to what that constructor stored.
            return NodesScreenKt.nodesScreenContent(this.list, this.selection, (List)this.settings, this.onDragStart, this.panel, this.toaster, this.onSelect, this.onLongPress, this.onRefresh, this.onDelete, (List)this.cs, this.onEdit, this.colors, this.onFilter, (Group)this.onDismiss, this.onSort, this.onToggle, this.onMove, (List)this.es, this.onDrop, this.onCopy, this.onPaste, this.onClose, (AnimatedState)this.onClick, (MutableAnimatedState)this.dragState, (MutableAnimatedState)this.onScroll, (ContainerScope)scope, (UiComposer)composer, (Integer)changed);
         default:
            // Reached for mode 1, the only other value either constructor assigns.
            return RulesScreenKt.rulesScreenContent((Settings)this.settings, this.colors, (Callback)this.cs, this.list, (Lambda1)this.es, this.selection, this.panel, this.onSelect, this.onDelete, this.onEdit, this.onToggle, this.onMove, this.onDrop, (DragState)this.dragState, this.onDragStart, (Lambda1)this.onScroll, this.toaster, (Lambda1)this.onClick, this.onLongPress, this.onRefresh, this.onFilter, this.onSort, this.onCopy, this.onPaste, (Lambda1)this.onDismiss, this.onClose, (ContentScope)scope, (UiComposer)composer, (Integer)changed);
      }
   }
}
