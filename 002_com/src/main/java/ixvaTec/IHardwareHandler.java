package ixvaTec;

import com.ur.urcap.onrobot.impl.IORInstallationNodeContribution;
import com.ur.urcap.onrobot.impl.IRGSettings;

import java.util.ArrayList;

import obtaVex.ControllerStatus;

/**
 * Hardware handler that runs as its own thread. isAlive, interrupt, start, getState and join
 * mirror java.lang.Thread.
 */
public interface IHardwareHandler {

    void clearGripDirection();

    /**
     * do everything to exit this thread
     */
    void kill() throws InterruptedException;

    void setPaylod(float payload, boolean slave);


    public boolean gripper_action(int width, int force, boolean slave, boolean interruptable, boolean depthCompensate);

    boolean stop_gripper_action();

    void run();

    void updateFW();

    LED getStatusLED();

    boolean isAction_flag();

    /**
     * ReDraw puts this untranslated text into a dashboard popup.
     */
    String gripperStatusNotTranslatedString();

    String gripperStatusTranslatedString();

    /**
     * Tells whether the current gripper has gripped an object and in which
     * direction the grip was performed.
     *
     * @return TOWARDS_OPEN or TOWARDS_CLOSE for the direction of the grip,
     * NOT_AVAILABLE if there is no gripped block.
     */
    GripDirection getGripDirection();

    boolean isAlive();

    void interrupt();

    void start();

    Thread.State getState();

    void join() throws InterruptedException;

    void join(long periodMillis) throws InterruptedException;

    String getVersion();

    String getSerialNumber();

    int getUpdateProgress();

    void setUpdateProgress(int updateProgress);

    ControllerStatus getControllerStatus();

    GripperStatus getGripperStatus();

    void primaryProgram(ArrayList<String> program);

    void secondaryProgram(String program);


    void setRgSettings(IRGSettings rgConfig);

    void setIORInstallationNodeContribution(IORInstallationNodeContribution iorInstallationNodeContribution);
}
