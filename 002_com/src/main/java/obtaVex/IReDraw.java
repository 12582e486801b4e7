package obtaVex;

import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.onrobot.impl.IORProgramNodeContribution;
import com.ur.urcap.onrobot.impl.animation.IWidthAnimation;

/**
 * animate drives the width label and save button for a contribution until stopAnimate;
 * setWidthAnimation sets the animation it uses.
 */
public interface IReDraw
{
    public void animate(LabelComponent gripperWidthLabel, InputButton saveButton, IORProgramNodeContribution contribution);
    public void stopAnimate();
    public void setWidthAnimation(IWidthAnimation widthAnimation);
}
