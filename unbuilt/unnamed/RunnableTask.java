/*
 * Runnable that picks one of three actions on a WorkController by kind: 0 starts it, 1 stops it,
 * and any other value ends the current session.
 */
package unnamed;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final WorkController target;

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        WorkController controller = this.target;
        switch (i) {
            case 0:
                controller.start();
                break;
            case 1:
                controller.stop();
                break;
            default:
                ActiveSession session = controller.session;
                if (session != null) {
                    session.close();
                }
                // The idle listener fires only if nothing was pending. pending is cleared either
                // way, so a second run with the same kind reports idle.
                if (controller.pending == null) {
                    controller.listener.onIdle();
                }
                controller.pending = null;
                break;
        }
    }

    public RunnableTask(WorkController controller, int kind) {
        this.kind = kind;
        this.target = controller;
    }
}
