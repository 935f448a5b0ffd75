/*
 * One Function2 class serves many screen fragments. The id fixed at construction selects which
 * content function to call, and onAction is the single callback each of them receives. invoke
 * casts the composer and the changed mask and returns whatever the selected function returns.
 */
package unnamed;

import dev.ralmevo.nextbox.ui.MainActivityKt;
import dev.ralmevo.nextbox.ui.SelectionKt;
import dev.ralmevo.nextbox.ui.screens.ChainEditorScreenKt;
import dev.ralmevo.nextbox.ui.screens.NodeDialogsKt;
import dev.ralmevo.nextbox.ui.screens.NodeEditorScreenKt;
import dev.ralmevo.nextbox.ui.screens.NodesScreenKt;
import dev.ralmevo.nextbox.ui.screens.PerAppScreenKt;
import dev.ralmevo.nextbox.ui.screens.PickersKt;
import dev.ralmevo.nextbox.ui.screens.PolicyEditorScreenKt;
import dev.ralmevo.nextbox.ui.screens.QrKt;
import dev.ralmevo.nextbox.ui.screens.RouteTestScreenKt;
import dev.ralmevo.nextbox.ui.screens.RuleSetScreenKt;
import dev.ralmevo.nextbox.ui.screens.RulesScreenKt;
import dev.ralmevo.nextbox.ui.screens.SettingsPagesScreenKt;
import dev.ralmevo.nextbox.ui.screens.SettingsScreenKt;

public final class ScreenRouter implements Function2 {
    /**
     * Chooses the target in invoke. Ids 0 to 16 name specific targets; any other value, including
     * negatives and 17 or higher, falls to the restore password dialog.
     */
    public final int id;
    public final Function0 onAction;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int id = this.id;
        Function0 function0 = this.onAction;
        Composer composer = (Composer) obj;
        // Unboxed without a null check, so a null mask throws before any target runs.
        int changed = (Integer) obj2;
        switch (id) {
            case 0:
                return ChainEditorScreenKt.chainEditorScreenItem(function0, composer, changed);
            case 1:
                return MainActivityKt.saveDocumentContent(function0, composer, changed);
            case 2:
                return NodeDialogsKt.cancelButton(function0, composer, changed);
            case 3:
                return NodeEditorScreenKt.backupSectionContent(function0, composer, changed);
            case 4:
                return NodesScreenKt.checkAllRow(function0, composer, changed);
            case 5:
                return PerAppScreenKt.checkAllRowContent(function0, composer, changed);
            case 6:
                return PickersKt.debounceHistoryPicker(function0, composer, changed);
            case 7:
                return PolicyEditorScreenKt.basicsSection(function0, composer, changed);
            case 8:
                // QrKt has two targets here, 8 for the close button and 9 for the back button, so
                // these ids are not interchangeable.
                return QrKt.closeButton(function0, composer, changed);
            case 9:
                return QrKt.backButton(function0, composer, changed);
            case 10:
                return RouteTestScreenKt.backButton(function0, composer, changed);
            case 11:
                return RuleSetScreenKt.enablePriorityLabel(function0, composer, changed);
            case 12:
                return RulesScreenKt.rulesScreenContent(function0, composer, changed);
            case 13:
                return SelectionKt.selectionBanner(function0, composer, changed);
            case 14:
                return SettingsPagesScreenKt.testUrlDialog(function0, composer, changed);
            case 15:
                return SettingsPagesScreenKt.importNodesCard(function0, composer, changed);
            case 16:
                return SettingsScreenKt.backupPasswordDialog(function0, composer, changed);
            // The default branch doubles as id 17. For example, id 42 still renders
            // restorePasswordDialog instead of failing.
            default:
                return SettingsScreenKt.restorePasswordDialog(function0, composer, changed);
        }
    }

    /**
     * There is no range check on id, so an unexpected id only shows up as the wrong content at
     * render time.
     */
    public ScreenRouter(int id, Function0 onAction) {
        this.id = id;
        this.onAction = onAction;
    }
}
