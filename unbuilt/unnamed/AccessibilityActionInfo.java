/*
 * Value object pairing an optional label with an action handler; equality, hashing and text are
 * built from both fields.
 */
package unnamed;

public final class AccessibilityActionInfo {
    public final ActionHandler action;
    public final String label;

    public AccessibilityActionInfo(String label, ActionHandler action) {
        this.label = label;
        this.action = action;
    }

    @Override
    public final int hashCode() {
        String str = this.label;
        // Null fields hash as 0. For example, a null label and a null action give 0 * 31 + 0 = 0.
        int result = (str != null ? str.hashCode() : 0) * 31;
        ActionHandler handler = this.action;
        return result + (handler != null ? handler.hashCode() : 0);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccessibilityActionInfo)) {
            return false;
        }
        AccessibilityActionInfo that = (AccessibilityActionInfo) other;
        // Both comparisons tolerate null, so two infos with null labels and equal actions are
        // equal.
        return ObjectsUtil.areEqual(this.label, that.label) && ObjectsUtil.areEqual(this.action, that.action);
    }

    @Override
    public final String toString() {
        return "AccessibilityAction(label=" + this.label + ", action=" + this.action + ")";
    }
}
