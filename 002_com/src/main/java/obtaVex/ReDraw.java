/*
 * Drives the live gripper view while a program node is edited: a background thread polls the
 * gripper listener about every 100 ms, picks the block animation and save-button text from the
 * grip state, writes the offset-corrected width into a label, and shows a dashboard popup with the
 * gripper status while the node is undefined. All four setters must be called before animate,
 * because the thread uses their objects. animate starts the loop and stopAnimate ends it through a
 * shared volatile flag, and the hardware handler is looked up through the holder on each use, so
 * it follows the current installation node.
 */
package obtaVex;

import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.onrobot.impl.CurrentORInstallationNodeContributionHolder;
import com.ur.urcap.onrobot.impl.IORInstallationNodeContribution;
import com.ur.urcap.onrobot.impl.IORProgramNodeContribution;
import com.ur.urcap.onrobot.impl.animation.IWidthAnimation;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import ixvaTec.GripDirection;
import ixvaTec.IHardwareHandler;
import ixvaTec.OnRobotSocket;

public class ReDraw implements IReDraw {
    private Thread pollThread;
    private IWidthAnimation widthAnimation;
    private LanguageHandler languageHandler;
    private CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder;
    private IGripperListen gripperListen;

    private IORInstallationNodeContribution getInstallationNode() {
        return currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution();
    }

    private IHardwareHandler getHardwareHandler() {
        return getInstallationNode().getHardwareHandler();
    }

    /**
     * Volatile so the poll thread sees the write from stopAnimate; it is also the guard that keeps
     * a second animate call from starting another loop.
     */
    private volatile boolean animateStarted = false;

    /*
     * Updates the width label and the animation with the actual gripper value
     * until stopAnimate() is called.
     */
    @Override
    public void animate(final LabelComponent gripperWidthLabel,
                        final InputButton saveButton, final IORProgramNodeContribution node) {
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("animate started");
                boolean popupShown = false;
                while (false != animateStarted) {
                    boolean blockPresent;
                    gripperListen.analogIn2();
                    gripperListen.gripDetect();
                    // The grip flag comes from the slave or the master gripper, depending on which
                    // one the installation view has selected.
                    if (getInstallationNode().isViewSlaveSelected()) {
                        blockPresent = gripperListen.getSlaveGrip();
                    } else {
                        blockPresent = gripperListen.getMasterGrip();
                    }
                    if (blockPresent) {
                        // With a block present but a NOT_AVAILABLE direction, neither block
                        // animation is chosen, yet the button still reads Save grasp.
                        if (getHardwareHandler().getGripDirection() == GripDirection.TOWARDS_CLOSE) {
                            widthAnimation.sizeBlock();
                        } else if (getHardwareHandler().getGripDirection() == GripDirection.TOWARDS_OPEN) {
                            widthAnimation.externalBlock();
                        }
                        saveButton.setText(languageHandler.getTranslation("saveGrasp", "Save grasp"));
                    } else {
                        widthAnimation.moveBlock();
                        saveButton.setText(languageHandler.getTranslation("saveActualWidth", "Save actual width"));
                    }
                    float angle = (float) gripperListen.getGripperAngle();
                    // Twice the Offset value is subtracted from the raw width; for example a raw
                    // 50.0 with Offset 2.5 gives 45.0, written as " 45.0" plus a newline by the
                    // %5.1f format.
                    double value = gripperListen.getRawGripperWidth(angle) - (2 * Offset.get());
                    gripperWidthLabel.setText(String.format("%5.1f\n", value));
                    widthAnimation.change();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        // Restores the interrupt status; the loop itself ends only when
                        // animateStarted turns false.
                        Thread.currentThread().interrupt();
                    }
                    // popupShown makes the popup go out once when the node is undefined and close
                    // once when it becomes defined, instead of repeating every 100 ms.
                    if (false == node.isDefined() && false == popupShown) {
                        OnRobotSocket.writeDash("popup RG: "
                                + getHardwareHandler().gripperStatusNotTranslatedString() + "\n");
                        popupShown = true;
                    }
                    if (true == node.isDefined() && true == popupShown) {
                        OnRobotSocket.writeDash("close popup\n");
                        popupShown = false;
                    }
                }
                try {
                    // After the loop ends the thread pauses 200 ms before closing a popup that is
                    // still shown, so it can run roughly 300 ms or more after the flag is cleared.
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                if (true == popupShown) {
                    OnRobotSocket.writeDash("close popup\n");
                }
            }
        });
        // A thread is built on every call but started only when no loop runs; otherwise it is
        // discarded and the running loop keeps the label, button and node it started with.
        if (false == animateStarted) {
            animateStarted = true;
            pollThread.setPriority(Thread.NORM_PRIORITY - 2);
            pollThread.start();
        }
    }

    @Override
    public void stopAnimate() {
        // Only clears the flag and does not wait; popup cleanup happens afterwards on the poll
        // thread.
        animateStarted = false;
    }

    @Override
    public void setWidthAnimation(IWidthAnimation widthAnimation) {
        this.widthAnimation = widthAnimation;
    }

    public void setLanguageHandler(LanguageHandler languageHandler) {
        this.languageHandler = languageHandler;
    }

    public void setCurrentORInstallationNodeContributionHolder(
            CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder) {
        this.currentORInstallationNodeContributionHolder = currentORInstallationNodeContributionHolder;
    }

    public void setGripperListen(IGripperListen gripperListen) {
        this.gripperListen = gripperListen;
    }
}
