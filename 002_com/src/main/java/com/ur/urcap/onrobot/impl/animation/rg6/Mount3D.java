/*
 * Renders an interactive Java 3D model of a two-finger parallel gripper on a selectable mounting
 * bracket inside a Swing window, and converts between the on-screen tool-center-point (TCP)
 * markers and position plus rotation-vector values. Collaborators are injected through setters.
 * initialize() then creates the canvas, universe and empty scene groups, and Start() loads STL
 * meshes into those groups, builds every transform in addMount() and makes the scene live in
 * finalise(). After that, bracket selection attaches or detaches whole BranchGroups, and tilts and
 * turns compose rotations into shared Transform3D fields and copy them into their TransformGroups.
 * calcTCPvaluesForGripper reads a TCP back, relative to either the gripper or the flange, into the
 * val fields. Most methods that change those transforms are synchronized on this instance, and the
 * width-polling thread started by update3DThread takes the same lock.
 */
package com.ur.urcap.onrobot.impl.animation.rg6;

import com.valrovio.model.GripperModel;
import com.valrovio.model.controlbox.ControlBox;
import com.valrovio.model.controlbox.layout.ControlBoxLayout;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.SceneBase;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.ur.urcap.onrobot.impl.BracketType;
import com.ur.urcap.onrobot.impl.GripperState;
import com.ur.urcap.onrobot.impl.IGripperState;
import com.ur.urcap.onrobot.impl.IRGSettings;
import com.ur.urcap.onrobot.impl.animation.IMount3D;
import com.ur.urcap.onrobot.impl.animation.stlreader.STLFileReader;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.swing.JFrame;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import obtaVex.IGripperListen;
import obtaVex.Offset;

import org.springframework.util.Assert;

/**
 * The frame holds a single Canvas3D. Each mesh's place in the scene is chosen by the group number
 * passed to loadMesh. The main gripper and the dummy gripper each have a body transform and a TCP
 * transform, and exchange swaps the two pairs.
 */
@SuppressWarnings("serial")
public class Mount3D extends JFrame implements IMount3D {

	private final long serialVersionUID = 1L;
	/*
	 * Finger geometry derived from the current width: half width of the fingers,
	 * depth of the finger tips and rotation angle of the finger sections.
	 */
	private float halfWidth, depth, angle;
	public float halfWidthDummy, depthDummy, angleDummy;

	/**
	 * Evaluates to 102.1 + 80·cos(π/4) + 20 ≈ 102.1 + 56.57 + 20 = 178.67. addMount,
	 * moveTCPForGripper and calcTCPvaluesForGripper place the gripper-relative TCP reference this
	 * far along the gripper's z axis, minus the current finger depth.
	 */
	private final float defaultDistRGrotation2TCP = (float) (102.1f + 80 * Math.cos(Math.PI / 4) + 20);
	/**
	 * Created in initial_setup around the canvas, it receives the root graph in finalise and is
	 * released in end().
	 */
	private SimpleUniverse simpleU;
	/**
	 * Each BranchGroup wraps one switchable subtree. Base, Precision, Dual, Dummy and TCP are
	 * attached to or detached from rootBranchGroup to change the bracket. MinMaxTCP and TCP can be
	 * hung under BranchGroupFrame to show or hide markers. branchGroupFingerParts is detached
	 * while its offset boxes are rebuilt.
	 */
	private BranchGroup rootBranchGroup, BranchGroupTg, BranchGroupFrame, BranchGroupMinMaxTCP, BranchGroupTCP, BranchGroupBase,
			BranchGroupPrecision, BranchGroupDual, BranchGroupDummy, BranchGroupURFlange, branchGroupFingerParts;

	/**
	 * Each group positions the meshes loaded into it. tg carries the main gripper body, and the
	 * numbered arms, cover, truss, tip and tipOffset pairs carry the two sides of the finger
	 * linkage. frametcp and dummytcp hold the TCP axis markers of the main and dummy gripper,
	 * zMaxTCP and zMinTCP the grasping-point markers, and base, precision, dual, dummy and
	 * URFlange the brackets, dummy gripper and flange.
	 */
	private TransformGroup tg, URFlange, base, precision, dual, dummy, arms1, arms2, cover1, cover2, truss1, truss2, tip1, tip2, tipOffset1, tipOffset2, frametcp,
			dummytcp, zMaxTCP, zMinTCP, bo;
	// Positions
	private Transform3D transform1, transformFrame, transformFrameBackup, transformCoFrame, transformRG, transformRGBackup;
	/**
	 * Current pose of the mounting bracket. turnGripper and turnTCP use it as the pivot frame, so
	 * move() updates it before calling them.
	 */
	private Transform3D transformBase;
	public Transform3D transformBo, transform1Default;
	/**
	 * The Default copies are snapshots taken once in addMount, and the align*Mount methods restore
	 * them when a bracket is selected. transformTruss1 through transformTipOffset2 are per-part
	 * scratch matrices that updateFingerParts overwrites on every call.
	 */
	private Transform3D transformFrameDefault, transformRGDefault, transformBaseDefault, transformDummy,
			transformDummyBackup, transformTCP, transformTCPBackup, transformTruss1, transformTruss2, transformArms1, transformArms2, transformCover1,
			transformCover2, transformTip1, transformTip2, transformTipOffset1, transformTipOffset2;
	/**
	 * Offsets along the TCP frame's z axis at which the maximum and minimum grasping-point markers
	 * are drawn. They start at ±30, and setZMaxMinOffset replaces them. A new value shows only
	 * when a marker transform is next recomputed.
	 */
	private Vector3f zMaxTcpVector = new Vector3f(0, 0, 30), zMinTcpVector = new Vector3f(0, 0, -30);

	Transform3D zMaxTransform, zMinTransform;
	private int colorCount = 1;
	/**
	 * Last TCP values published by calcTCPvalues. The string getters near the end of the class
	 * format these fields, not the val fields.
	 */
	private double X, Y, Z, RX, RY, RZ;
	/**
	 * Starts as a fresh GripperState. initialize replaces it with rgSettings itself, so the two
	 * fields then name one object until setGripperState installs another.
	 */
	private IGripperState gripperState = new GripperState();
	/**
	 * Source of width and angle measurements for the polling thread. It must be set before
	 * update3DThread.
	 */
	private IGripperListen gripperListen;
	/**
	 * Supplies finger kinematics (width↔angle↔depth) and part dimensions. It must be set before
	 * Start, because addMount already computes finger geometry.
	 */
	private GripperModel gripperModel;
	
	/**
	 * Scratch TCP values in mm and as a rotation vector in radians. calcTCPvaluesForGripper
	 * overwrites them on every call and moveTCP reads them as input, so read them straight after
	 * the call that filled them.
	 */
	private double valX, valY, valZ, valRX, valRY, valRZ;

	@Override
	public IGripperState getGripperState() {
		return gripperState;
	}

	@Override
	public double getValX() {
		return valX;
	}

	/**
	 * Setting the val fields and then calling moveTCP places the main TCP marker at those values.
	 */
	@Override
	public void setValX(double valX) {
		this.valX = valX;
	}

	@Override
	public double getValY() {
		return valY;
	}

	@Override
	public void setValY(double valY) {
		this.valY = valY;
	}

	@Override
	public double getValZ() {
		return valZ;
	}

	@Override
	public void setValZ(double valZ) {
		this.valZ = valZ;
	}

	@Override
	public double getValRX() {
		return valRX;
	}

	@Override
	public void setValRX(double valRX) {
		this.valRX = valRX;
	}

	@Override
	public double getValRY() {
		return valRY;
	}

	@Override
	public void setValRY(double valRY) {
		this.valRY = valRY;
	}

	@Override
	public double getValRZ() {
		return valRZ;
	}

	@Override
	public void setValRZ(double valRZ) {
		this.valRZ = valRZ;
	}

	/**
	 * Finger opening with the fingertip offset removed, starting at 50. calcFingerGeometry is fed
	 * this value plus twice the integer part of Offset.get(), and setTCPwidth replaces it.
	 */
	private int gripperWidthTCP = 50;

	@Override
	public int getGripperWidthTCP() {
		return gripperWidthTCP;
	}

	@Override
	public void setGripperWidthTCP(int gripperWidthTCP) {
		this.gripperWidthTCP = gripperWidthTCP;
	}

	/**
	 * gripperRotation is the main gripper's tilt in degrees. tilt_left and tilt_right move it by
	 * gripperRotationStep within [gripperRotationMin, gripperRotationMax], and align*Mount and
	 * exchange rewrite the step and limits per bracket.
	 */
	private int gripperRotation = 0, gripperRotationStep = 30, gripperRotationMin = -90, gripperRotationMax = 90;

	/**
	 * Holds the persisted master and slave rotations, bracket type and slave selection. It must be
	 * set through setRGSettings before initialize.
	 */
	private IRGSettings rgSettings;

	private ControlBox controlBox;
	private ControlBoxLayout controlBoxLayout;

	/**
	 * Fetches the layout lazily and caches it. The lock means concurrent first callers fetch it
	 * only once. controlBox must already be set, because it is dereferenced whenever the cache is
	 * empty.
	 */
	private synchronized ControlBoxLayout fetchControlBoxLayout() {
		if (controlBoxLayout == null) {
			controlBoxLayout = controlBox.getControlBoxLayout();
		}
		return controlBoxLayout;
	}

	/**
	 * Must run before Start, since it creates the root graph and the empty TransformGroups that
	 * loadMesh fills. The Spring assertion throws IllegalArgumentException when setRGSettings was
	 * never called.
	 */
	@Override
	public void initialize() {
		Assert.notNull(rgSettings, "Must not be null: rgSettings");
		gripperState = rgSettings;
		initial_setup();
	}

	/**
	 * Replaces the state. When the state's slave selection differs from rgSettings, exchange()
	 * swaps the two grippers and toggles the rgSettings flag so that the view matches the new
	 * state.
	 */
	@Override
	public void setGripperState(IGripperState gripperState) {
		this.gripperState = gripperState;

		if (this.gripperState.isSlaveSelected() != rgSettings.isSlaveSelected()) {
			exchange();
		}
	}

	/**
	 * Fills both master and slave TCP values of the given state from the current view. In a dual
	 * setup the slave is read first and then the master. The main gripper is the master unless the
	 * slave is selected, in which case the dummy is the master. A single gripper writes only
	 * master values. The last call leaves the val fields showing the main gripper in the state's
	 * own TCP mode, whatever 'relative' was.
	 */
	@Override
	public synchronized void getTCPValuesFromView(boolean relative, IGripperState gripperState) {
		if (rgSettings.isDualGripper()) {
			if (!gripperState.isSlaveSelected()) {
				calcTCPvaluesForGripper(true, relative);
			} else {
				calcTCPvaluesForGripper(false, relative);
			}
			gripperState.setxSlave((float) valX);
			gripperState.setySlave((float) valY);
			gripperState.setzSlave((float) valZ);
			gripperState.setRxSlave((float) valRX);
			gripperState.setRySlave((float) valRY);
			gripperState.setRzSlave((float) valRZ);
			if (gripperState.isSlaveSelected()) {
				calcTCPvaluesForGripper(true, relative);
			} else {
				calcTCPvaluesForGripper(false, relative);
			}
		} else {
			calcTCPvaluesForGripper(false, relative);
		}
		gripperState.setxMaster((float) valX);
		gripperState.setyMaster((float) valY);
		gripperState.setzMaster((float) valZ);
		gripperState.setRxMaster((float) valRX);
		gripperState.setRyMaster((float) valRY);
		gripperState.setRzMaster((float) valRZ);

		calcTCPvaluesForGripper(false, gripperState.isTcpType());
	}

	/**
	 * Builds the window content and an empty scene. It adds a Canvas3D, creates the universe,
	 * allocates every BranchGroup and TransformGroup field, and adds a background coloured from
	 * the control-box layout.
	 */
	private void initial_setup() {
		setTitle("OR Gripper Animation");

		getContentPane().setLayout(new BorderLayout());

		GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();
		Canvas3D canvas3D = new Canvas3D(config);
		getContentPane().add("Center", canvas3D);

		// On a repeated setup, the previous root's children are removed before the field is
		// replaced.
		if (rootBranchGroup != null) {
			rootBranchGroup.removeAllChildren();
		}

		simpleU = new SimpleUniverse(canvas3D);

		rootBranchGroup = new BranchGroup();

		BranchGroupTg = new BranchGroup();
		BranchGroupFrame = new BranchGroup();
		BranchGroupMinMaxTCP = new BranchGroup();
		BranchGroupTCP = new BranchGroup();
		BranchGroupBase = new BranchGroup();
		BranchGroupPrecision = new BranchGroup();
		BranchGroupDual = new BranchGroup();
		BranchGroupDummy = new BranchGroup();
		BranchGroupURFlange = new BranchGroup();
		branchGroupFingerParts = new BranchGroup();

		tg = new TransformGroup();
		arms1 = new TransformGroup();
		arms2 = new TransformGroup();

		cover1 = new TransformGroup();
		cover2 = new TransformGroup();

		truss1 = new TransformGroup();
		truss2 = new TransformGroup();
		tip1 = new TransformGroup();
		tip2 = new TransformGroup();
		tipOffset1 = new TransformGroup();
		tipOffset2 = new TransformGroup();

		frametcp = new TransformGroup();
		zMaxTCP = new TransformGroup();
		zMinTCP = new TransformGroup();
		dummytcp = new TransformGroup();

		base = new TransformGroup();
		precision = new TransformGroup();
		dual = new TransformGroup();
		dummy = new TransformGroup();
		URFlange = new TransformGroup();
		bo = new TransformGroup();

		// Background
		Color3f backgroundColor = new Color3f(fetchControlBoxLayout().getBackgroundColor());
		Background background = new Background(backgroundColor);
		// The background applies only while the view is inside this 1000-unit sphere around the
		// origin.
		BoundingSphere sphere = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 1000.0);
		background.setApplicationBounds(sphere);
		background.setCapability(Background.ALLOW_IMAGE_WRITE);
		rootBranchGroup.addChild(background);
	}

	/**
	 * The light affects only objects inside a 1000-unit sphere. Start adds it directly under the
	 * root before finalise makes the graph live.
	 */
	private void addDirectionalLight(Vector3f direction, Color3f color) {
		BoundingSphere bounds = new BoundingSphere();
		bounds.setRadius(1000.0);
		DirectionalLight lightD = new DirectionalLight(color, direction);
		lightD.setInfluencingBounds(bounds);
		rootBranchGroup.addChild(lightD);
	}

	// Setting the initial camera position and back clip distance

	private void finalise() {
		// Makes the root graph live. From here on, only the capabilities set in addMount allow
		// transforms to change and children to be attached or detached.
		simpleU.addBranchGraph(rootBranchGroup);
		simpleU.getViewingPlatform().setNominalViewingTransform();
		// A back clip of 1000 keeps the model visible, since addMount places it about 600–650
		// units in front of the nominal viewpoint.
		simpleU.getViewer().getView().setBackClipDistance(1000);
	}

	/**
	 * Moves the window to the layout's program-screen location. setInstallPosition below uses the
	 * install-screen location instead.
	 */
	@Override
	public void setProgramPosition() {
		setLocation(fetchControlBoxLayout().getMount3DProgramLocation());
	}

	@Override
	public void setInstallPosition() {
		setLocation(fetchControlBoxLayout().getMount3DInstallLocation());
	}

	/*
	 * Calculate the depth in [mm] of the gripping finger based on the rotation of the
	 * fingers in [rad], relative to the depth at the 45 degree reference.
	 */
	private double calcRGDepth(double angle) {
		// The 45° reference is subtracted so that the result is a depth relative to that reference
		// rather than an absolute depth.
		return gripperModel.angleToDepth((float) angle) - gripperModel.getDepth45degRef();
	}

	/*
	 * Calculate the geometry of the RG finger from the given width.
	 */
	private void calcFingerGeometry(int inputWidth) {
		// Calculate angle
		float angle = gripperModel.widthToAngle(inputWidth);
		// Calculate finger geometry
		halfWidth = gripperModel.angleToWidth(angle) / 2 - gripperModel.getHalfWidth45degRef();
		// Calculate depth after converting to [mm].
		depth = (float) calcRGDepth(angle);
		// Correct the angle so that the TCP rotates "with" the gripper
		this.angle = (float) (angle - Math.PI / 4);
	}

	/**
	 * Rebuilds the two translucent boxes that show the fingertip offset. The finger subtree is
	 * detached first so that tipOffset1 and tipOffset2 are not live. Their children can then
	 * change without child capabilities, which those groups are never given.
	 */
	private void adjustOffset() {
		branchGroupFingerParts.detach();
		Color3f col = new Color3f(0.0f, 0.0f, 0.0f);
		Appearance ap = new Appearance();
		Material ma = new Material();
		ma.setDiffuseColor(col);
		ap.setMaterial(ma);
		TransparencyAttributes ta = new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.7f);
		ap.setTransparencyAttributes(ta);
		
		float xVal = gripperModel.getFingerHalfThickness();
		float yVal = 10.0f;
		float zVal = 20.0f;
		
		// Negative offset: half-thickness becomes -offset/2, so -4 gives 2. Otherwise the
		// half-thickness grows by offset/2, so offset 4 adds 2.
		float offset = (float) Offset.get();
		if (offset < 0) {
			xVal = -offset / 2;
		} else {
			xVal += offset / 2;
		}

		tipOffset1.removeAllChildren();
		tipOffset2.removeAllChildren();
		tipOffset1.addChild(new Box(xVal, yVal, zVal, ap));
		tipOffset2.addChild(new Box(xVal, yVal, zVal, ap));
				
		// Re-attaching to the live root relies on ALLOW_CHILDREN_EXTEND, which addMount sets on
		// rootBranchGroup.
		rootBranchGroup.addChild(branchGroupFingerParts);
	}

	/**
	 * Repositions every finger part from the given gripper pose. Each part starts from a copy of
	 * inputTransformRG and is post-multiplied by a local translation and a heading rotation. The
	 * two sides use mirrored x and opposite angle signs. The tips and offset boxes are only
	 * translated by halfWidth and depth, so they stay parallel.
	 */
	private void updateFingerParts(Transform3D inputTransformRG) {
		// The cast applies to Offset.get() before doubling, so an offset of 2.7 becomes 2 and adds
		// 4 mm.
		calcFingerGeometry(gripperWidthTCP + (int) Offset.get() * 2);

		// Map based off of the base of the RG transform
		transformTruss1.set(inputTransformRG);
		// Linkage parts rotate by ±angle about y, and angle is zero at the 45° reference because
		// calcFingerGeometry subtracts π/4.
		transformTruss1.mul(Transform(new Vector3f(-gripperModel.getTrussHalfWidth(), 0.0f, gripperModel.getTrussDepth()), -angle, 0, 0));
		truss1.setTransform(transformTruss1);

		transformTruss2.set(inputTransformRG);
		transformTruss2.mul(Transform(new Vector3f(gripperModel.getTrussHalfWidth(), 0.0f, gripperModel.getTrussDepth()), angle, 0, 0));
		truss2.setTransform(transformTruss2);

		transformArms1.set(inputTransformRG);
		transformArms1.mul(Transform(new Vector3f(gripperModel.getMomentHalfWidth(), 0.0f, gripperModel.getMomentInnerDepth()), angle, 0, 0));
		arms1.setTransform(transformArms1);

		transformArms2.set(inputTransformRG);
		transformArms2.mul(Transform(new Vector3f(-gripperModel.getMomentHalfWidth(), 0.0f, gripperModel.getMomentInnerDepth()), -angle, 0, 0));
		arms2.setTransform(transformArms2);

		transformCover1.set(inputTransformRG);
		// Covers sit halfway between the moment-arm and truss pivots, both in x and in depth.
		transformCover1.mul(Transform(new Vector3f((gripperModel.getMomentHalfWidth() + gripperModel.getTrussHalfWidth()) / 2.0f, 0.0f, (gripperModel.getMomentInnerDepth() + gripperModel.getTrussDepth()) / 2), angle, 0, 0));
		cover1.setTransform(transformCover1);

		transformCover2.set(inputTransformRG);
		transformCover2.mul(Transform(new Vector3f((-gripperModel.getMomentHalfWidth() - gripperModel.getTrussHalfWidth()) / 2.0f, 0.0f, (gripperModel.getMomentInnerDepth() + gripperModel.getTrussDepth()) / 2), -angle, 0, 0));
		cover2.setTransform(transformCover2);

		transformTip1.set(inputTransformRG);
		transformTip1.mul(Transform(new Vector3f(halfWidth, 0.0f, -depth), 0, 0, 0));
		tip1.setTransform(transformTip1);

		transformTip2.set(inputTransformRG);
		transformTip2.mul(Transform(new Vector3f(-halfWidth, 0.0f, -depth), 0, 0, 0));
		tip2.setTransform(transformTip2);

		// Shifts the offset boxes along x. With offset 10, displace is 5 − 3.5 = 1.5. With offset
		// −4, displace is −2, so the boxes move outward by 2.
		float offset = (float) Offset.get() / 2;
		float xVal = 3.5f;
		float displace;

		if (offset < 0) {
			displace = offset;
		} else {
			displace = offset - xVal;
		}

		transformTipOffset1.set(inputTransformRG);
		// Places the box at the absolute fingertip width, because halfWidth had the 45° reference
		// removed and it is added back here. Depth is measured from the model's TCP depth
		// reference.
		transformTipOffset1.mul(Transform(new Vector3f(halfWidth + gripperModel.getHalfWidth45degRef() - displace, 0.0f, -depth + gripperModel.getTCPDepthRef()), 0, 0, 0));
		tipOffset1.setTransform(transformTipOffset1);

		transformTipOffset2.set(inputTransformRG);
		transformTipOffset2.mul(Transform(new Vector3f(-halfWidth - gripperModel.getHalfWidth45degRef() + displace, 0.0f, -depth + gripperModel.getTCPDepthRef()), 0, 0, 0));
		tipOffset2.setTransform(transformTipOffset2);
	}

	/*
	 * Hight of normal mounting brackets.
	 */
	private float bracketHeight = 38;

	/**
	 * Builds every transform and the scene-graph structure once, after Start has loaded the
	 * meshes. It computes a base pose, derives the default gripper, bracket and frame poses, sets
	 * all capabilities while the graph is not yet live, wires the branch groups and finally adds
	 * the fingertip-offset boxes.
	 */
	private void addMount() {
		transform1 = new Transform3D();
		transformRG = new Transform3D();
		transformFrame = new Transform3D();
		transformTCP = new Transform3D();
		transformCoFrame = new Transform3D();
		transformBase = new Transform3D();
		transformDummy = new Transform3D();
		transformRGBackup = new Transform3D();
		transformDummyBackup = new Transform3D();
		transformFrameBackup = new Transform3D();
		transformTCPBackup = new Transform3D();
		transformRGDefault = new Transform3D();
		transformFrameDefault = new Transform3D();
		transformBaseDefault = new Transform3D();
		transformTruss1 = new Transform3D();
		transformTruss2 = new Transform3D();
		transformArms1 = new Transform3D();
		transformArms2 = new Transform3D();
		transformCover1 = new Transform3D();
		transformCover2 = new Transform3D();
		transformTip1 = new Transform3D();
		transformTip2 = new Transform3D();
		transformTipOffset1 = new Transform3D();
		transformTipOffset2 = new Transform3D();

		transformCoFrame.set(Transform(new Vector3f(0.0f, 0.0f, 0.0f), 0, 0, 0));
		float viewDistance = -600.0f;
		float moveDown = -40.0f;
		// Shared starting pose for all four transforms: 40 units down, 600 away from the viewer,
		// turned −90° about x (a bank in Transform()).
		transform1.set(Transform(new Vector3f(0.0f, moveDown, viewDistance), 0, 0, -(float) Math.PI / 2.0f));
		transformRG.set(Transform(new Vector3f(0.0f, moveDown, viewDistance), 0, 0, -(float) Math.PI / 2.0f));
		transformFrame.set(Transform(new Vector3f(0.0f, moveDown, viewDistance), 0, 0, -(float) Math.PI / 2.0f));
		transformBase.set(Transform(new Vector3f(0.0f, moveDown, viewDistance), 0, 0, -(float) Math.PI / 2.0f));
		transform1.mul(Transform(new Vector3f(0.0f, 0.0f, -50.0f), 0, -(float) (130.5 / 360 * 2 * Math.PI), 0));
		transformRG.mul(Transform(new Vector3f(0.0f, 0.0f, -50.0f), 0, -(float) (130.5 / 360 * 2 * Math.PI), 0));
		transformFrame.mul(Transform(new Vector3f(0.0f, 0.0f, -50.0f), 0, -(float) ( 130.5 / 360 * 2 * Math.PI), 0));
		transformBase.mul(Transform(new Vector3f(0.0f, 0.0f, -50.0f), 0, -(float) ( 130.5 / 360 * 2 * Math.PI), 0));

		// From here the frame and transform1 differ from the gripper and base by a half turn
		// rather than a quarter turn about z.
		transformFrame.mul(Transform(new Vector3f(0.0f, 0.0f, 0.0f), 0, (float) Math.PI, 0));
		transform1.mul(Transform(new Vector3f(0.0f, 0.0f, 0.0f), 0, (float) Math.PI, 0));
		transformRG.mul(Transform(new Vector3f(0.0f, 0.0f, 0.0f), 0, (float) Math.PI / 2, 0));
		transformBase.mul(Transform(new Vector3f(0.0f, 0.0f, 0.0f), 0, (float) Math.PI / 2, 0));

		// Calculate initial sensor transformation matrix
		calcFingerGeometry(gripperWidthTCP + (int) Offset.get() * 2);
		// Moves the TCP frame out to the fingertips: for depth 0 that is about 178.67 along the
		// frame's z axis.
		transformFrame.mul(Transform(new Vector3f(0.0f, 0.0f, defaultDistRGrotation2TCP - depth), 0, 0, 0));

		System.out.println("moiunt added");

		// Snapshots are taken here so that align*Mount can later reset the gripper, bracket and
		// TCP frame to this pose.
		transformRGDefault.set(transformRG);
		transformFrameDefault.set(transformFrame);
		transformBaseDefault.set(transformBase);
		transformTCP.set(transformFrameDefault);
		// The dummy TCP starts 35 units along y from the default frame.
		transformTCP.mul(Transform(new Vector3f(0, 35, 0), 0, 0, 0));

		tg.setTransform(transformRG);
		transformFrame.mul(Transform(new Vector3f(0.0f, 0.0f, defaultDistRGrotation2TCP - depth), 0, 0, 0));
		// Both marker groups start at the bracket pose. The updateTCPForGripper call below moves
		// frametcp to the value stored in the state.
		frametcp.setTransform(transformBase);
		dummytcp.setTransform(transformBase);
		
		// The grasping-point markers are offset along the frame's own z axis by the current
		// vectors.
		Transform3D zMaxTransform = new Transform3D(transformFrame);
		zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
		zMaxTCP.setTransform(zMaxTransform);
		
		Transform3D zMinTransform = new Transform3D(transformFrame);
		zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
		zMinTCP.setTransform(zMinTransform);
		

		base.setTransform(transformBase);
		precision.setTransform(transformBase);
		dual.setTransform(transformBase);
		dummy.setTransform(transformBase);
		
		Transform3D transformFlange = new Transform3D();
		transformFlange.set(transformBase);
		// The flange sits 4 units along z from the bracket and is turned −90° about z.
		transformFlange.mul(Transform(new Vector3f(0.0f, 0.0f, 4.0f), 0, -(float) (Math.PI / 2), 0));
		URFlange.setTransform(transformFlange);

		updateFingerParts(transformRG);

		// Positions the main TCP marker relative to the gripper from the state's master values, or
		// the slave values when the slave is selected.
		updateTCPForGripper(false, !gripperState.isSlaveSelected(), true);

		// Java 3D refuses capability changes on live nodes, so every bit that later movement needs
		// must be set before finalise adds the root to the universe.
		truss1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		truss1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		truss1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		truss2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		truss2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		truss2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		arms1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		arms1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		arms1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		arms2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		arms2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		arms2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		cover1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		cover1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		cover1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		cover2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		cover2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		cover2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		tip1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tip1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tip1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tip2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tip2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tip2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tipOffset1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tipOffset1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tipOffset1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tipOffset2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tipOffset2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tipOffset2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		frametcp.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		frametcp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		frametcp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		dummytcp.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		dummytcp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		dummytcp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		zMaxTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		zMaxTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		zMaxTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		zMinTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		zMinTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		zMinTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		URFlange.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		URFlange.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		URFlange.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		base.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		base.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		base.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		base.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		base.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		base.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		precision.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		precision.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		precision.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		precision.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		precision.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		precision.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		dual.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		dual.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		dual.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		dual.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		dual.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		dual.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		dummy.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		dummy.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		dummy.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		dummy.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		dummy.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		dummy.setCapability(TransformGroup.ALLOW_CHILDREN_READ);

		// ALLOW_DETACH lets the mount, TCP and finger groups be removed from the live graph.
		// CHILDREN_EXTEND and CHILDREN_WRITE let groups be added back and children be replaced.
		rootBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		rootBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		rootBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		rootBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		BranchGroupBase.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupBase.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		BranchGroupBase.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupBase.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		BranchGroupPrecision.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupPrecision.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		BranchGroupPrecision.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupPrecision.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		BranchGroupDual.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupDual.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		BranchGroupDual.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupDual.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		BranchGroupDummy.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupDummy.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		BranchGroupDummy.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupDummy.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		BranchGroupTCP.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupTCP.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		BranchGroupTCP.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupTCP.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		branchGroupFingerParts.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroupFingerParts.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		branchGroupFingerParts.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		branchGroupFingerParts.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		BranchGroupFrame.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		BranchGroupFrame.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupFrame.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupFrame.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		BranchGroupMinMaxTCP.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		BranchGroupMinMaxTCP.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupMinMaxTCP.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupMinMaxTCP.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

		// Only the gripper body, frame, bracket base, flange and finger parts are attached now.
		// The precision, dual, dummy and dummy-TCP groups stay detached until a mount method
		// attaches them.
		rootBranchGroup.addChild(BranchGroupTg);
		rootBranchGroup.addChild(BranchGroupFrame);
		rootBranchGroup.addChild(BranchGroupBase);
		rootBranchGroup.addChild(BranchGroupURFlange);
		rootBranchGroup.addChild(branchGroupFingerParts);
		branchGroupFingerParts.addChild(truss1);
		branchGroupFingerParts.addChild(truss2);
		branchGroupFingerParts.addChild(arms1);
		branchGroupFingerParts.addChild(arms2);
		branchGroupFingerParts.addChild(cover1);
		branchGroupFingerParts.addChild(cover2);
		branchGroupFingerParts.addChild(tip1);
		branchGroupFingerParts.addChild(tip2);
		branchGroupFingerParts.addChild(tipOffset1);
		branchGroupFingerParts.addChild(tipOffset2);

		BranchGroupTg.addChild(tg);
		BranchGroupFrame.addChild(frametcp);
		BranchGroupMinMaxTCP.addChild(zMaxTCP);
		BranchGroupMinMaxTCP.addChild(zMinTCP);
		// The grasping-point markers hang under the frame group so that enableTCPGraspingPoints
		// can toggle them by detaching one group.
		BranchGroupFrame.addChild(BranchGroupMinMaxTCP);
		BranchGroupTCP.addChild(dummytcp);
		BranchGroupBase.addChild(base);
		BranchGroupPrecision.addChild(precision);
		BranchGroupDual.addChild(dual);
		BranchGroupDummy.addChild(dummy);
		BranchGroupURFlange.addChild(URFlange);

		// Called last because it detaches and re-attaches the finger group that was just wired in.
		adjustOffset();
	}

	/**
	 * A node can have only one parent in Java 3D, so the group is detached first. That also
	 * removes it when dualMount had hung it directly under the root.
	 */
	@Override
	public void enableDummyTCP(boolean enableDummyTCP) {
		BranchGroupTCP.detach();
		if (enableDummyTCP) {
			BranchGroupFrame.addChild(BranchGroupTCP);
		}
	}

	/**
	 * Same pattern for the min/max grasping-point markers. Passing false just leaves them
	 * detached.
	 */
	@Override
	public void enableTCPGraspingPoints(boolean enableMinMaxZTCP) {
		BranchGroupMinMaxTCP.detach();
		if (enableMinMaxZTCP) {
			BranchGroupFrame.addChild(BranchGroupMinMaxTCP);
		}
	}

	/**
	 * Turns a translation and Euler angles into a rigid transform through a quaternion. With only
	 * one angle non-zero, heading rotates about y, attitude about z and bank about x. For example,
	 * bank −π/2 gives x = −0.7071 and w = 0.7071, a −90° turn about x. The translation is not
	 * rotated, so a point p maps to R·p + trans.
	 */
	private Transform3D Transform(Vector3f trans, double heading, double attitude, double bank) {
		Transform3D tmp = new Transform3D();

		double c1 = Math.cos(heading / 2);
		double c2 = Math.cos(attitude / 2);
		double c3 = Math.cos(bank / 2);
		double s1 = Math.sin(heading / 2);
		double s2 = Math.sin(attitude / 2);
		double s3 = Math.sin(bank / 2);
		double w = c1 * c2 * c3 - s1 * s2 * s3;
		double x = s1 * s2 * c3 + c1 * c2 * s3;
		double y = s1 * c2 * c3 + c1 * s2 * s3;
		double z = c1 * s2 * c3 - s1 * c2 * s3;

		// Moving and rotating part
		Quat4f rot = new Quat4f((float) x, (float) y, (float) z, (float) w);
		// Normalising guards against float rounding, since Transform3D.set(quaternion, …) expects
		// a unit quaternion.
		rot.normalize();

		float scale = 1.0f;
		tmp.set(rot, trans, scale);
		tmp.normalize();

		return tmp;
	}

	/**
	 * Method encoding rotating as rotation vector and translation into matrix.
	 * 
	 * @param trans
	 *            Vector3f for translation in [mm].
	 * @param rotation
	 *            Vector3f for rotation in Radians, written as rotation vector.
	 * @return the resulting transform.
	 */
	private Transform3D rotationVec2Transform(Vector3f trans, Vector3f rotation) {
		// Converts an axis-angle vector to a quaternion: the angle is the vector length, and the
		// axis components are scaled by sin(angle/2). For example (0, 0, π/2) gives kz = w =
		// 0.7071, a 90° turn about z.
		double rx = rotation.x;
		double ry = rotation.y;
		double rz = rotation.z;

		double theta = Math.sqrt(rx * rx + ry * ry + rz * rz);
		double s = Math.sin(theta / 2);
		double kx = 0;
		double ky = 0;
		double kz = 0;
		// Below 0.001 rad the rotation is treated as none, which also avoids dividing by a
		// near-zero length.
		if (theta > 0.001) {
			// Calculate vector from Rx,Ry,Rz and theta
			kx = (rx / theta) * s;
			ky = (ry / theta) * s;
			kz = (rz / theta) * s;
		}
		double w = Math.cos(theta / 2);

		// Moving and rotating part
		Quat4f rot = new Quat4f((float) kx, (float) ky, (float) kz, (float) w);
		Transform3D tmp = new Transform3D();

		float scale = 1.0f;
		tmp.set(rot, trans, scale);

		return tmp;
	}

	/**
	 * Loads one STL file into a new scene and hangs it under the TransformGroup selected by the
	 * group number. The colour number picks one of seven material colours, and any other colour
	 * number stays black. If reading fails, the stack trace is printed and that mesh is missing
	 * from the view.
	 */
	private void loadMesh(URL url, int color, int group) {
		Color3f col = new Color3f(0.0f, 0.0f, 0.0f);
		switch (color) {
		case 1:
			col.set(new Color3f(0.796078431f, 0.811764706f, 0.823529412f));
			break;
		case 2:
			col.set(new Color3f(0.223529412f, 0.223529412f, 0.223529412f));
			break;
		case 3:
			col.set(new Color3f(0.870588235f, 0.560784314f, 0.278431373f));
			break;
		case 4:
			col.set(new Color3f(0.392156863f, 0.407843137f, 0.419607843f));
			break;
		case 5:
			col.set(new Color3f(1.0f, 0.0f, 0.0f));
			break;
		case 6:
			col.set(new Color3f(0.0f, 1.0f, 0.0f));
			break;
		case 7:
			col.set(new Color3f(0.0f, 0.0f, 1.0f));
			break;
		default:
			break;
		}

		Scene scene;
		try {
			STLFileReader reader = new STLFileReader(url);
			// Groups 12–15 (dummy gripper, dummy TCP axes and both grasping-point markers) are
			// drawn translucent.
			if (group == 12 || group == 13 || group == 14 || group == 15) {
				scene = ObjectMaker(reader, col, true);
			} else {
				scene = ObjectMaker(reader, col, false);
			}

			colorCount++;
			if (group == 2) {
				tg.addChild(scene.getSceneGroup());
			} else if (group == 1) {
				base.addChild(scene.getSceneGroup());
			} else if (group == 3) {
				arms1.addChild(scene.getSceneGroup());
			} else if (group == 4) {
				arms2.addChild(scene.getSceneGroup());
			} else if (group == 23) {
				cover1.addChild(scene.getSceneGroup());
			} else if (group == 24) {
				cover2.addChild(scene.getSceneGroup());
			} else if (group == 5) {
				truss1.addChild(scene.getSceneGroup());
			} else if (group == 6) {
				truss2.addChild(scene.getSceneGroup());
			} else if (group == 7) {
				tip1.addChild(scene.getSceneGroup());
			} else if (group == 8) {
				tip2.addChild(scene.getSceneGroup());
			} else if (group == 9) {
				frametcp.addChild(scene.getSceneGroup());
			} else if (group == 10) {
				precision.addChild(scene.getSceneGroup());
			} else if (group == 11) {
				dual.addChild(scene.getSceneGroup());
			} else if (group == 12) {
				dummy.addChild(scene.getSceneGroup());
			} else if (group == 13) {
				dummytcp.addChild(scene.getSceneGroup());
			} else if (group == 14) {
				zMaxTCP.addChild(scene.getSceneGroup());
			} else if (group == 15) {
				zMinTCP.addChild(scene.getSceneGroup());
			} else {
				// Any group number not matched above, including 0 as used for the flange meshes,
				// lands under URFlange.
				URFlange.addChild(scene.getSceneGroup());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the reader's facets into one Shape3D. groupCount is 1, so only the first facet count
	 * is used. Each triangle gets its facet normal on all three corners, which gives flat shading.
	 * Ambient, diffuse and specular colours are all the same.
	 */
	private Scene ObjectMaker(STLFileReader reader, Color3f col, boolean transp) throws InterruptedIOException, IOException {

		SceneBase sceneBase = new SceneBase();
		BranchGroup branchGroup = new BranchGroup();
		int groupCount = 1;

		int[] facetCounts = reader.getNumOfFacets();
		double[] normalD = new double[3];
		float[] normal = new float[3];
		double[][] vertices = new double[3][3];
		boolean found;
		for (int group = 0; group < groupCount; group++) {
			// Create the shape and its appearance
			TriangleArray triangles = new TriangleArray(3 * facetCounts[group], GeometryArray.COORDINATES | GeometryArray.NORMALS);

			int vertexIndex = 0;
			for (int facet = 0; facet < facetCounts[group]; facet++) {
				// When getNextFacet finds no facet, its three vertex slots stay at their initial
				// zeros.
				found = reader.getNextFacet(normalD, vertices);
				if (found) {
					normal[0] = (float) normalD[0];
					normal[1] = (float) normalD[1];
					normal[2] = (float) normalD[2];
					for (int corner = 0; corner < 3; corner++) {
						triangles.setNormal(vertexIndex, normal);
						triangles.setCoordinate(vertexIndex, vertices[corner]);
						vertexIndex++;
					}
				}
			}

			Shape3D shape = new Shape3D(triangles);
			Appearance appearance = new Appearance();
			Material material = new Material();
			material.setAmbientColor(col);
			material.setDiffuseColor(col);
			material.setSpecularColor(col);
			appearance.setMaterial(material);
			// A transparency of 0.7 with the FASTEST mode, the same as the offset boxes.
			if (transp) {
				TransparencyAttributes transparency = new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.7f);
				appearance.setTransparencyAttributes(transparency);
			}

			shape.setAppearance(appearance);

			branchGroup.addChild(shape);
			sceneBase.addNamedObject("Unknown_" + group, shape);
		}
		sceneBase.setSceneGroup(branchGroup);
		return sceneBase;
	}

	/**
	 * Only stores the vectors. The markers move when moveTCPForGripper, move, exchange or an align
	 * method next rebuilds them.
	 */
	private void setZMaxMinOffset(double maxZOffset, double minZOffset) {
		zMaxTcpVector = new Vector3f(0, 0, (float) maxZOffset);
		zMinTcpVector = new Vector3f(0, 0, (float) minZOffset);
	}
	
	/**
	 * Places one TCP marker from a transform given in one of two reference frames. The first is
	 * the gripper frame: the gripper pose moved out to the fingertips and turned a quarter turn
	 * about z. The second is the bracket frame: transform1 moved by −bracketHeight along z. The
	 * state's TCP type chooses between them unless forceRelative demands the gripper frame. For
	 * the main gripper, the min/max markers and transformFrame are updated as well.
	 */
	private void moveTCPForGripper(boolean dummyGripper, Transform3D transform, boolean forceRelative) {
		Transform3D tmp1 = new Transform3D(); 
		Transform3D gripperTransform = new Transform3D();
		if (dummyGripper) {
			gripperTransform.set(transformDummy);
		} else {
			gripperTransform.set(transformRG);
		}
		float bracketHeight = this.bracketHeight;
		float bracketRotation = 0;
		// An attached precision bracket changes the reference to a height of 35.5, turned 45°
		// about z. Otherwise the field's height is used with no turn.
		if (BranchGroupPrecision.getParent() != null) {
			bracketHeight = 35.5f;
			bracketRotation = (float) (Math.PI / 4);
		}		
		
		if (gripperState.isTcpType() || forceRelative) {
			tmp1.set(gripperTransform);
			tmp1.mul(Transform(new Vector3f(0.0f, 0.0f, defaultDistRGrotation2TCP - depth), 0, (float) (Math.PI / 2), 0));
		} else {
			tmp1.set(transform1);
			tmp1.mul(Transform(new Vector3f(0.0f, 0.0f, -bracketHeight), 0, -bracketRotation, 0));
		}
		
		// The requested TCP is applied in the chosen reference frame: world = reference ·
		// transform.
		tmp1.mul(transform);

		if (dummyGripper) {
			dummytcp.setTransform(tmp1);
			transformTCP.set(tmp1);
		} else {
			frametcp.setTransform(tmp1);
			Transform3D zMaxTransform = new Transform3D(tmp1);
			zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
			zMaxTCP.setTransform(zMaxTransform);
			
			Transform3D zMinTransform = new Transform3D(tmp1);
			zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
			zMinTCP.setTransform(zMinTransform);
			
			transformFrame.set(tmp1);
		}
	}
	
	/**
	 * Places the main TCP from the current val fields. It is never forced relative, so the state's
	 * TCP type picks the reference frame.
	 */
	@Override
	public synchronized void moveTCP() {
		Transform3D transform = new Transform3D();
		transform.set(rotationVec2Transform(new Vector3f((float) valX, (float) valY, (float) valZ), new Vector3f((float) valRX, (float) valRY, (float) valRZ)));
		moveTCPForGripper(false, transform, false);
	}

	/**
	 * Returns B·T·B⁻¹·G, with B = transformBase at call time: the rotation T, expressed in the
	 * bracket frame, applied to the gripper pose G. move() updates transformBase first, which
	 * still yields the same world rotation as for the bracket.
	 */
	private Transform3D turnGripper(Transform3D gripper, Transform3D tranformation) {
		Transform3D wTg = new Transform3D();
		Transform3D bTw = new Transform3D();
		Transform3D bTp = new Transform3D();
		Transform3D wTb = new Transform3D();
		Transform3D wTr = new Transform3D();
		Transform3D bTg = new Transform3D();
		Transform3D tmp = new Transform3D();

		bTp.set(tranformation);
		wTg.set(gripper);
		wTb.set(transformBase);

		tmp.set(wTb);
		tmp.invert();
		bTw.set(tmp);
		tmp.set(bTw);

		tmp.mul(wTg);
		bTg.set(tmp);
		tmp.set(transformBase);
		tmp.mul(bTp);

		tmp.mul(bTg);
		wTr.set(tmp);
		return wTr;
	}

	/**
	 * Algebraically equal to turnGripper: with U = TCP⁻¹·B, the result TCP·U·T·U⁻¹ reduces to
	 * B·T·B⁻¹·TCP.
	 */
	private Transform3D turnTCP(Transform3D TCP, Transform3D tranformation) {
		Transform3D tmp = new Transform3D();
		Transform3D transformTurn = new Transform3D();
		Transform3D transform = new Transform3D();

		transform.set(tranformation);

		tmp.set(TCP);
		tmp.invert();
		tmp.mul(transformBase);
		transformTurn.set(tmp);

		tmp.set(TCP);
		tmp.mul(transformTurn);
		tmp.mul(transform);

		transformTurn.invert();
		tmp.mul(transformTurn);

		return tmp;
	}

	/**
	 * Applies an Euler rotation either to the whole assembly (full) or to the main gripper alone.
	 * In both cases, every affected transform gets the same world-space rotation, so gripper, TCP
	 * and markers move as one rigid body. The finger parts are repositioned afterwards.
	 */
	private void move(float heading, float attitude, float bank, boolean full, boolean right) {
		Transform3D transform = new Transform3D();
		Transform3D transformTilt = new Transform3D();
		Transform3D tmp = new Transform3D();
		Transform3D turnRG = new Transform3D();
		Transform3D turnDummy = new Transform3D();
		Transform3D turnFrame = new Transform3D();
		Transform3D turnTCP = new Transform3D();

		transform.set(Transform(new Vector3f(0.0f, 0.0f, 0.0f), heading, attitude, bank));

		// Full turn: the bracket becomes B·T, and the gripper, TCP and, when the dual bracket is
		// attached, the dummy gripper and its TCP are conjugated through the bracket frame.
		if (full == true) {
			transformBase.mul(transform);
			// Rotate gripper
			turnRG.set(turnGripper(transformRG, transform));
			transformRG.set(turnRG);
			transformRGBackup.set(turnRG);

			// Rotate sensormatrix
			turnFrame.set(turnTCP(transformFrame, transform));
			transformFrame.set(turnFrame);
			transformFrameBackup.set(turnFrame);

			if (BranchGroupDual.getParent() != null) {
				// Rotate dummyTCP
				turnTCP.set(turnTCP(transformTCP, transform));
				dummytcp.setTransform(turnTCP);
				transformTCP.set(turnTCP);
				transformTCPBackup.set(turnTCP);

				// Rotate dummygripper
				turnDummy.set(turnGripper(transformDummy, transform));
				dummy.setTransform(turnDummy);
				transformDummy.set(turnDummy);
				transformDummyBackup.set(turnDummy);
				dual.setTransform(transformBase);
			}

			base.setTransform(transformBase);
			precision.setTransform(transformBase);
			tg.setTransform(turnRG);
			frametcp.setTransform(turnFrame);
			
			Transform3D zMaxTransform = new Transform3D(transformFrame);
			zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
			zMaxTCP.setTransform(zMaxTransform);
			
			Transform3D zMinTransform = new Transform3D(transformFrame);
			zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
			zMinTCP.setTransform(zMinTransform);
		} else {
			// Tilt: the gripper pose becomes RG·T, a rotation about its own axes.
			transformRG.mul(transform);
			tg.setTransform(transformRG);

			// compute TCP tilt matrix
			tmp.set(transformFrame);
			// With RG' = RG·T, the frame becomes F·(F⁻¹RG')·T·(F⁻¹RG')⁻¹ = RG·T·RG⁻¹·F. That is
			// the same world rotation the gripper just received, so the TCP keeps its offset from
			// the gripper.
			tmp.invert();
			tmp.mul(transformRG);
			transformTilt.set(tmp);

			// apply tilt matrix on TCP matrix
			tmp.set(transformFrame);
			tmp.mul(transformTilt);
			tmp.mul(transform);

			// apply inverse tilt matrix after the tilt
			transformTilt.invert();
			tmp.mul(transformTilt);
			frametcp.setTransform(tmp);

			Transform3D zMaxTransform = new Transform3D(tmp);
			zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
			zMaxTCP.setTransform(zMaxTransform);
			
			Transform3D zMinTransform = new Transform3D(tmp);
			zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
			zMinTCP.setTransform(zMinTransform);
			
			transformFrame.set(tmp);
			transformFrameBackup.set(tmp);
		}

		// The tips follow the gripper's new pose with an unchanged width.
		updateFingerParts(transformRG);

	}

	/**
	 * Tilts the dummy gripper about its own axes and carries the dummy TCP along, using the same
	 * conjugation as the non-full branch of move().
	 */
	private void tiltDummy(float heading, float attitude, float bank, boolean full, boolean right) {
		Transform3D transform = new Transform3D();
		Transform3D transformTilt = new Transform3D();
		Transform3D tmp = new Transform3D();

		transform.set(Transform(new Vector3f(0.0f, 0.0f, 0.0f), heading, attitude, bank));

		transformDummy.mul(transform);
		dummy.setTransform(transformDummy);

		// compute TCP tilt matrix
		tmp.set(transformTCP);
		tmp.invert();
		tmp.mul(transformDummy);
		transformTilt.set(tmp);

		// apply tilt matrix on TCP matrix
		tmp.set(transformTCP);
		tmp.mul(transformTilt);
		tmp.mul(transform);

		// apply inverse tilt matrix after the tilt
		transformTilt.invert();
		tmp.mul(transformTilt);
		dummytcp.setTransform(tmp);
		transformTCP.set(tmp);

	}

	/**
	 * Stores the new width, redraws the fingers and re-places both TCPs relative to their
	 * grippers. The main gripper takes master values unless the slave is selected, and the dummy
	 * takes the other set, so the TCPs follow the changed finger depth.
	 */
	@Override
	public synchronized void setTCPwidth(int value) {
		setGripperWidthTCP(value);
		updateFingerParts(transformRG);

		updateTCPForGripper(false, !gripperState.isSlaveSelected(), true);
		updateTCPForGripper(true, gripperState.isSlaveSelected(), true);
	}

	/**
	 * Volatile, because the polling thread reads it while other threads start and stop it.
	 */
	private volatile boolean threadRunning = false;

	@Override
	public boolean isThreadRunning() {
		return threadRunning;
	}

	@Override
	public void setThreadRunning(boolean threadRunning) {
		this.threadRunning = threadRunning;
	}

	/**
	 * Creates a polling Runnable on every call but starts it only when threadRunning is false,
	 * setting the flag before start so the loop's first check passes. setThreadRunning(false) ends
	 * the loop at its next check. gripperListen and gripperModel must be set first.
	 */
	@Override
	public void update3DThread() {
		System.out.println("update3DThread called");

		/*
		 * Thread to update the finger geometry when the measured gripper width changes. This runs on a
		 * separate thread so the user can keep using the program.
		 */

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("animate started");

				/*
				 * The last width, needed for calculations; minus infinity, so that the first
				 * measurement always sets the view.
				 */
				Double lastRawWidthD = Double.NEGATIVE_INFINITY;

				// Each pass reads a width and redraws only when it moved by more than 2. For
				// example, 50.0 → 51.5 is ignored, while 50.0 → 53.0 redraws and becomes the new
				// reference.
				while (threadRunning) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException ex) {
						// Restores the interrupt status instead of leaving the loop. Only
						// threadRunning stops polling.
						Thread.currentThread().interrupt();
					}
					// Get the new width-measurement from the gripper.
					gripperListen.analogIn2();

					// Get the angle of the grip in [rad].
					float angle = (float) gripperListen.getGripperAngle();

					// Get the raw width value of the gripper.
					Double rawWidthD = gripperListen.getRawGripperWidth(angle);
					// Only react to changes larger than 2, otherwise jitter in
					// the measurement would show.
					// The grasping-point offsets inside are depth differences in which the 45°
					// reference cancels. Max is angleToDepth(angle) − angleToDepth(0), and min is
					// angleToDepth(angle) − angleToDepth(72.66° in rad).
					if (Math.abs(rawWidthD - lastRawWidthD) > 2) {
						// Under the view's lock, as the user's tilts, turns and exchanges are.
						synchronized (Mount3D.this) {
							// Set the minimum and maximum height of the grasping points.
							setZMaxMinOffset(-calcRGDepth(0) + calcRGDepth(angle), -calcRGDepth(Math.toRadians(72.66)) + calcRGDepth(angle));

							// Subtract the offset.
							// This must follow setZMaxMinOffset: setTCPwidth moves both TCPs and so
							// rebuilds the min/max markers from the new vectors. The offset removed
							// here is added back when the finger geometry is computed.
							setTCPwidth(rawWidthD.intValue() - (int) Offset.get() * 2);
						}

						// Remember the last width.
						lastRawWidthD = rawWidthD;
					}
				}
			}
		});

		/*
		 * Start animating
		 */
		if (false == threadRunning) {
			threadRunning = true;
			// NORM_PRIORITY − 2 is 3, so the poller yields to the UI threads.
			t.setPriority(Thread.NORM_PRIORITY - 2);
			t.start();
		}
	}

	/**
	 * Swaps which physical gripper is the main one. The current tilt is saved to the outgoing
	 * role's rotation and the other role's rotation is loaded. The rotation limits are mirrored,
	 * and the slave flag is toggled. The frame/TCP pair and the RG/dummy pair are then swapped,
	 * pushed to their groups, and the main TCP is re-placed from the state.
	 */
	@Override
	public synchronized void exchange() {
		Transform3D tmp = new Transform3D();
			// A main master gets limits −150..30 after switching to the slave. A main slave gets
			// −30..150, the same limits alignDMount sets for the master.
			if (!rgSettings.isSlaveSelected()) {
				gripperRotationMin = -150;
				gripperRotationMax = 30;
				setRG_1(gripperRotation);
				gripperRotation = getRG_2();
				rgSettings.setSlaveSelected(true);
				tmp.set(transformFrame);
				transformFrame.set(transformTCP);
				transformTCP.set(tmp);
			} else {
				gripperRotationMin = -30;
				gripperRotationMax = 150;
				setRG_2(gripperRotation);
				gripperRotation = getRG_1();
				rgSettings.setSlaveSelected(false);
				tmp.set(transformFrame);
				transformFrame.set(transformTCP);
				transformTCP.set(tmp);
			}
	
		// After this swap, transformRG and transformFrame describe the gripper that was the dummy,
		// so every later tilt and TCP read acts on it.
		tmp.set(transformRG);
		transformRG.set(transformDummy);
		transformDummy.set(tmp);

		frametcp.setTransform(transformFrame);

		Transform3D zMaxTransform = new Transform3D(transformFrame);
		zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
		zMaxTCP.setTransform(zMaxTransform);
		
		Transform3D zMinTransform = new Transform3D(transformFrame);
		zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
		zMinTCP.setTransform(zMinTransform);
		
		dummytcp.setTransform(transformTCP);
		tg.setTransform(transformRG);
		dummy.setTransform(transformDummy);

		updateFingerParts(transformRG);

		// When gripperState is rgSettings, this already sees the toggled flag, so the new main
		// gripper takes its own TCP values.
		updateTCPForGripper(false, !gripperState.isSlaveSelected(), true);
	}

	/**
	 * Lowers the tilt by one step only while it is above the minimum. With step 30, min −150 and
	 * current −120, it goes to −150, and a further call leaves it there. The step in degrees
	 * becomes radians as π·step/180.
	 */
	@Override
	public synchronized int tilt_right() {
		if (gripperRotation > gripperRotationMin) {
			gripperRotation = gripperRotation - gripperRotationStep;
			move(0, 0, -(float) Math.PI * gripperRotationStep / 180, false, true);
			calcTCPvalues();
		}
		return gripperRotation;
	}

	/**
	 * Mirror of tilt_right: raises the tilt by one step only while it is below the maximum.
	 */
	@Override
	public synchronized int tilt_left() {
		if (gripperRotation < gripperRotationMax) {
			gripperRotation = gripperRotation + gripperRotationStep;
			move(0, 0, (float) Math.PI * gripperRotationStep / 180, false, true);
			calcTCPvalues();
		}
		return gripperRotation;
	}

	/**
	 * Turns the whole assembly a quarter turn about z in the bracket frame. No limit or counter
	 * applies.
	 */
	@Override
	public synchronized void turn_left() {
		move(0, (float) (Math.PI / 2), 0, true, false);
		calcTCPvalues();
	}

	/**
	 * Rounds to the nearest multiple of the step, then clamps to the limits. With step 30: 44 →
	 * 1.467 → 30; 45 → 1.5 → 60. Math.round takes halves upward, so −45 → −1.5 → −30.
	 */
	@Override
	public int limitMasterRotation(int rotation) {
		int return_value;
		return_value = ((int) Math.round((double) rotation / gripperRotationStep)) * gripperRotationStep;

		if (return_value > gripperRotationMax) {
			return_value = gripperRotationMax;
		}
		if (return_value < gripperRotationMin) {
			return_value = gripperRotationMin;
		}
		return return_value;
	}
	
	/**
	 * Rebuilds the pose from scratch. The bracket defaults are restored, then the bracket turn,
	 * the master tilt on the main gripper and the slave tilt on the dummy are applied. Both TCPs
	 * are placed relative to their grippers: master on the main one, slave on the dummy. Finally
	 * the displayed values are published.
	 */
	@Override
	public synchronized void setBracketGripperRotation(int rBracket, int rMaster, int rSlave) {
		gripperRotation = rMaster;
		setRG_1(rMaster);
		setRG_2(rSlave);
		switch (rgSettings.getBracketType()) {
			case SINGLE:
			case UNKNOWN:
				alignSMount();
				break;
			case DUAL:
				alignDMount();
				break;
			case PRECISION:
				alignPMount();
				break;
		}
		// Order matters: the bracket turn is applied first so that the tilts below happen about
		// the already turned gripper axes.
		move(0, (float) Math.PI * rBracket / 180, 0, true, false);
		move(0, 0, (float) Math.PI * rMaster / 180, false, false);
		tiltDummy(0, 0, (float) Math.PI * rSlave / 180, false, false);
		updateTCPForGripper(false, true, true);
		updateTCPForGripper(true, false, true);
		calcTCPvalues();
	}

	/**
	 * Update the current TCP position of the wanted gripper based on the values that are saved in the gripper state.
	 * 
	 * @param dummyGripper
	 *            Set true if the dummy gripper should be updated, otherwise the main gripper will be updated.
	 * @param masterGripper
	 *            Set true if the master gripper of the state should be used, otherwise the slave will be used.
	 * @param forceRelative
	 *            Set true if the TCP should forcibly be set relative towards the gripper.
	 */
	private void updateTCPForGripper(boolean dummyGripper, boolean masterGripper, boolean forceRelative) {
		// Reads one saved TCP from the state, turns its position and rotation vector into a
		// transform, and hands it to moveTCPForGripper.
		Transform3D transform = new Transform3D();
		Vector3f displacement;
		Vector3f rotation;
		if (masterGripper) {
			displacement = new Vector3f((float) gripperState.getxMaster(), (float) gripperState.getyMaster(), (float) gripperState.getzMaster());
			rotation = new Vector3f((float) gripperState.getRxMaster(), (float) gripperState.getRyMaster(), (float) gripperState.getRzMaster());
		} else {
			displacement = new Vector3f((float) gripperState.getxSlave(), (float) gripperState.getySlave(), (float) gripperState.getzSlave());
			rotation = new Vector3f((float) gripperState.getRxSlave(), (float) gripperState.getRySlave(), (float) gripperState.getRzSlave());
		}
		transform.set(rotationVec2Transform(displacement, rotation));
		moveTCPForGripper(dummyGripper, transform, forceRelative);
	}
	
	/**
	 * Calculates the TCP of the wanted gripper as displacement and rotation values and stores them in the val fields.
	 * 
	 * @param dummyGripper
	 *            Set true if the dummy gripper should be used, otherwise the main gripper will be used.
	 * @param relative
	 *            Set true if the TCP should be reported relative towards the gripper.
	 */
	private void calcTCPvaluesForGripper(boolean dummyGripper, boolean relative) {
		// Computes the TCP relative to a reference frame. The reference is the gripper frame,
		// moved out to the fingertips and turned a quarter about z, or the bracket frame at
		// −bracketHeight. The position is the translation of reference⁻¹·TCP. The rotation is
		// q_ref⁻¹·q_TCP turned into a rotation vector: angle 2·acos(w) times the unit axis (x, y,
		// z)/sin(angle/2).
		float bracketHeight = this.bracketHeight;
		double bracketRotation = 0;
		// Same bracket choice as moveTCPForGripper, so that reading back a placed TCP returns the
		// values it was placed with.
		if (BranchGroupPrecision.getParent() != null) {
			bracketHeight = 35.5f;
			bracketRotation = (Math.PI / 4);
		}
		Transform3D tmp = new Transform3D();
		Transform3D tmp1 = new Transform3D();
		Transform3D tmp2 = new Transform3D();
		Transform3D gripperTransform = new Transform3D();
		Transform3D tcpTransform = new Transform3D();
		if (dummyGripper) {
			gripperTransform.set(transformDummy);
			tcpTransform.set(transformTCP);
		} else {
			gripperTransform.set(transformRG);
			tcpTransform.set(transformFrame);
		}
		if (relative) {
			tmp1.set(gripperTransform);
			tmp1.mul(Transform(new Vector3f(0.0f, 0.0f, defaultDistRGrotation2TCP - depth), 0, (float) (Math.PI / 2), 0));
		} else {
			tmp1.set(transform1);
			tmp1.mul(Transform(new Vector3f(0.0f, 0.0f, -bracketHeight), 0, -bracketRotation, 0));
		}
        
		tmp2.set(tcpTransform);

		Quat4d q2 = new Quat4d();
		tmp2.get(q2);
		tmp.set(tmp1);
		tmp.invert();
		tmp.mul(tmp2);

		Quat4d q = new Quat4d();
		tmp1.get(q);
		q.inverse();
		q.mul(q2);

		tmp.normalize();

		Matrix4d mat = new Matrix4d();
		tmp.get(mat);
		Matrix3d mat3d = new Matrix3d();
		tmp.getRotationScale(mat3d);
		mat3d.normalize();

		Vector3d v1 = new Vector3d();
		Quat4d q1 = new Quat4d();
		tmp.get(q1, v1);

		q1.set(q);
		double convAngle;
		// w is clamped to ±0.99999999 so that acos stays defined and s stays above zero. Since w
		// is not sign-normalised, the angle ranges from 0 to 2π.
		double inputAcos = q1.w;
		if (inputAcos > 0.99999999) {
			inputAcos = 0.99999999;
		} else if (inputAcos < -0.99999999) {
			inputAcos = -0.99999999;
		}
		// Example: q = (0, 0, 0.7071, 0.7071) gives angle π/2 and s = 0.7071, so valRZ = 1.5708
		// and valRX = valRY = 0.
		convAngle = 2 * Math.acos(inputAcos);
		double s = Math.sqrt(1.0 - (inputAcos * inputAcos));
		if (s < 0.00001) {
			valRX = (convAngle * q1.x);
			valRY = (convAngle * q1.y);
			valRZ = (convAngle * q1.z);
		} else {
			valRX = (convAngle * q1.x / s);
			valRY = (convAngle * q1.y / s);
			valRZ = (convAngle * q1.z / s);
		}
		// The position comes from the full reference⁻¹·TCP matrix, so it is in the reference
		// frame's axes and units (mm).
		valX = mat.m03;
		valY = mat.m13;
		valZ = mat.m23;
	}

	/**
	 * Returns only the translation of the chosen TCP, always measured from the bracket reference
	 * (transform1 at −bracketHeight, turned 45° for precision), whatever the TCP type.
	 */
	@Override
	public Vector3f calcCoGForGripper(boolean dummyGripper) {
		Vector3f returnValue = new Vector3f();
		
		float bracketHeight = this.bracketHeight;
		float bracketRotation = 0;
		if (BranchGroupPrecision.getParent() != null) {
			bracketHeight = 35.5f;
			bracketRotation = (float) (Math.PI / 4);
		}

		Transform3D tmp = new Transform3D();
		Transform3D tmp1 = new Transform3D();
		Transform3D tmp2 = new Transform3D();

		tmp1.set(transform1);
		tmp1.mul(Transform(new Vector3f(0.0f, 0.0f, -bracketHeight), 0, -bracketRotation, 0));
        
		if (dummyGripper) {
			tmp2.set(transformTCP);			
		} else {
			tmp2.set(transformFrame);
		}

		tmp.set(tmp1);
		tmp.invert();
		tmp.mul(tmp2);

		Matrix4d mat = new Matrix4d();
		tmp.get(mat);
	
		returnValue.set((float) mat.m03, (float) mat.m13, (float) mat.m23);

		return returnValue;
	}

	/**
	 * Reads the main gripper's TCP in the state's mode and copies it into X..RZ, which the string
	 * getters format.
	 */
	@Override
	public void calcTCPvalues() {
		calcTCPvaluesForGripper(false, gripperState.isTcpType());
		setX(valX);
		setY(valY);
		setZ(valZ);
		setRX(valRX);
		setRY(valRY);
		setRZ(valRZ);
	}

	/**
	 * Resets to the single bracket. Height 38, step 90, limits ±90, the gripper, bracket and TCP
	 * frame back at their defaults, and the flange 1 unit along z.
	 */
	private void alignSMount() {
		bracketHeight = 38;
		gripperRotationStep = 90;
		gripperRotationMin = -90;
		gripperRotationMax = 90;

		Transform3D tmp = new Transform3D();

		tmp.set(transformRGDefault);
		tg.setTransform(tmp);
		transformRG.set(tmp);
		transformRGBackup.set(tmp);

		tmp.set(transformBaseDefault);
		base.setTransform(tmp);

		tmp.set(transformBaseDefault);

		Transform3D transformFlange = new Transform3D();
		transformFlange.set(tmp);
		transformFlange.mul(Transform(new Vector3f(0.0f, 0.0f, 1.0f), 0, -(float) (Math.PI / 2), 0));
		URFlange.setTransform(transformFlange);
		
		tmp.set(transformBaseDefault);
		transformBase.set(tmp);

		tmp.set(transformFrameDefault);
		frametcp.setTransform(tmp);
		Transform3D zMaxTransform = new Transform3D(tmp);
		zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
		zMaxTCP.setTransform(zMaxTransform);
		
		Transform3D zMinTransform = new Transform3D(tmp);
		zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
		zMinTCP.setTransform(zMinTransform);
		
		transformFrame.set(tmp);
	}

	/**
	 * Resets to the dual bracket. Height 39, slave deselected, step 30, limits −30..150. The main
	 * gripper is shifted −35 and the dummy +35 along y from the default pose, and their TCP frames
	 * ∓35 along x from the default frame.
	 */
	private void alignDMount() {
		bracketHeight = 39;
		gripperState.setSlaveSelected(false);
		gripperRotationStep = 30;
		gripperRotationMin = -30;
		gripperRotationMax = 150;

		Transform3D tmp = new Transform3D();
		tmp.set(transformRGDefault);
		tmp.mul(Transform(new Vector3f(0, -35, 0), 0, 0, 0));
		tg.setTransform(tmp);
		transformRG.set(tmp);
		transformRGBackup.set(tmp);

		tmp.set(transformBaseDefault);
		base.setTransform(tmp);
		
		Transform3D transformFlange = new Transform3D();
		transformFlange.set(tmp);
		transformFlange.mul(Transform(new Vector3f(0.0f, 0.0f, 0.0f), 0, -(float) (Math.PI / 2), 0));
		URFlange.setTransform(transformFlange);
		
		dual.setTransform(tmp);
		transformBase.set(tmp);

		tmp.set(transformRGDefault);
		tmp.mul(Transform(new Vector3f(0, 35, 0), 0, 0, 0));
		dummy.setTransform(tmp);
		transformDummy.set(tmp);
		transformDummyBackup.set(tmp);

		tmp.set(transformFrameDefault);
		tmp.mul(Transform(new Vector3f(-35, 0, 0), 0, 0, 0));
		frametcp.setTransform(tmp);
		Transform3D zMaxTransform = new Transform3D(tmp);
		zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
		zMaxTCP.setTransform(zMaxTransform);
		
		Transform3D zMinTransform = new Transform3D(tmp);
		zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
		zMinTCP.setTransform(zMinTransform);
		
		transformFrame.set(tmp);
		transformFrameBackup.set(tmp);

		tmp.set(transformFrameDefault);
		tmp.mul(Transform(new Vector3f(35, 0, 0), 0, 0, 0));
		dummytcp.setTransform(tmp);
		transformTCP.set(tmp);
		transformTCPBackup.set(tmp);
	}

	/**
	 * Resets to the precision bracket. Step 90, limits ±90, the flange 3.7 along z and turned −45°
	 * about z. The 35.5 height is not set here but applied by the methods that check whether
	 * BranchGroupPrecision is attached.
	 */
	private void alignPMount() {
		gripperRotationStep = 90;
		gripperRotationMin = -90;
		gripperRotationMax = 90;

		Transform3D tmp = new Transform3D();
		tmp.set(transformRGDefault);
		tg.setTransform(tmp);
		
		tmp.set(transformBaseDefault);
		base.setTransform(tmp);
		precision.setTransform(tmp);
		transformRG.set(tmp);
		transformBase.set(tmp);

		tmp.set(transformBaseDefault);
		tmp.mul(Transform(new Vector3f(0.0f, 0.0f, 3.7f), 0, -(float) (Math.PI / 4), 0));

		Transform3D transformFlange = new Transform3D();
		transformFlange.set(tmp);
		transformFlange.mul(Transform(new Vector3f(0.0f, 0.0f, 0.0f), 0, -(float) (Math.PI / 2), 0));
		URFlange.setTransform(transformFlange);
		
		tmp.set(transformFrameDefault);
		frametcp.setTransform(tmp);
		Transform3D zMaxTransform = new Transform3D(tmp);
		zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
		zMaxTCP.setTransform(zMaxTransform);
		
		Transform3D zMinTransform = new Transform3D(tmp);
		zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
		zMinTCP.setTransform(zMinTransform);
		transformFrame.set(tmp);
	}
	
	/**
	 * Builds the complete model after initialize: it sizes the window, loads every mesh into its
	 * group, builds transforms and graph, adds light and makes the scene live. It should run once,
	 * since it adds a second copy of every mesh if repeated.
	 */
	@Override
	public void Start() {

		// The window is 425 × 380 pixels.
		setSize(425, 380);

		/*
		 * Giving color to the gripper
		 * Group 1 : Base mounting
		 * Group 2 : Center hub
		 * Group 3 : Arms 1, right
		 * Group 4 : Arms 2, left
		 * Group 5 : Truss 1, right
		 * Group 6 : Truss 2, left
		 * Group 7 : Tip 1, right
		 * Group 8 : Tip 2, left
		 * Group 9 : TCP pillars
		 * 
		 * Color 1 : Grey
		 * Color 2 : Black
		 * Color 3 : Orange
		 * Color 4 : Darkgrey
		 * Color 5 : Red
		 * Color 6 : Green
		 * Color 7 : Blue
		 */
		
		//load a RG6 gripper

		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/RG6_finger_tip_R.stl"), 1, 7);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/RG6_finger_tip_L.stl"), 1, 8);
		// Several glide meshes share groups 3–6, so they move with the arm or truss of that side.
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/glidebs3.stl"), 3, 3);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/glidebs4.stl"), 3, 6);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/glidebs1.stl"), 3, 5);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/glidebs2.stl"), 3, 4);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/glidebs5.stl"), 3, 3);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/glidebs6.stl"), 3, 6);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/glidebs7.stl"), 3, 5);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/glidebs8.stl"), 3, 4);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/RG6_bottom.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/RG6_top.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/RGX_light_guide.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/MomentArm1CutL.stl"), 1, 3);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/MomentArm2CutL.stl"), 1, 4);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_MomentL.stl"), 2, 4);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_MomentR.stl"), 2, 3);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_TrussL.stl"), 2, 5);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_TrussR.stl"), 2, 6);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_CoverLBack.stl"), 2, 23);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_CoverLFront.stl"), 2, 23);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_CoverRBack.stl"), 2, 24);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_CoverRFront.stl"), 2, 24);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/RGX_tool_connector.stl"), 4, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/Truss1CutL.stl"), 1, 5);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/Truss2CutL.stl"), 1, 6);
		
		//underside, sensor plate,
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/undersnket1.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/undersnket2.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/undersnket3.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/undersnket4.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/undersnket5.stl"), 1, 2);
		
		// load gripper mount
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/RG6_SBracket.stl"), 1, 1);
		// Group 0 is not matched in loadMesh, so both flange meshes go under URFlange.
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/UR5ToolFlange.stl"), 1, 0);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/Male.stl"), 1, 0);

		// Axes
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/pilxCP.stl"), 5, 9);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/pilyCP.stl"), 6, 9);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/pilzCP.stl"), 7, 9);

		// Load precision Mount
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/RG6PrecisionMount.stl"), 1, 10);

		// Load dual Mount
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/RG6_Dualmount.stl"), 1, 11);

		// Load dummy
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/RG6_dummy.stl"), 1, 12);

		// Dummy Axes
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/pilxCP.stl"), 5, 13);
		// The axis meshes are loaded again rather than reused, because each Java 3D scene group
		// can have only one parent.
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/pilyCP.stl"), 6, 13);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/pilzCP.stl"), 7, 13);

		// Grip Min Max Axes
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/pilzCP.stl"), 7, 14);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPl/pilzCP.stl"), 7, 15);

		// Must come after the meshes are loaded and before finalise, since it sets capabilities
		// and wires the groups while they are not yet live.
		addMount();

		// Light
		addDirectionalLight(new Vector3f(-50, -50, -100), new Color3f(1.0f, 1.0f, 1.0f));

		// Final adjustments
		setUndecorated(true);
		// setUndecorated, just above, only works before the frame becomes displayable, so it
		// precedes showing the window. The frame opens at the install location.
		setLocation(fetchControlBoxLayout().getMount3DInstallLocation());
		finalise();
	}
	
	/**
	 * Attaches the chosen bracket's groups, then rebuilds the pose from the bracket, master and
	 * slave rotations. No other bracket values are handled in either switch.
	 */
	@Override
	public void initForCalc(BracketType bracket, int bracketRotation, int masterRotation, int slaveRotation) {
		
		switch (bracket) {
			case SINGLE:
			case UNKNOWN:
				singleMount();
				break;
			case DUAL:
				dualMount();
				break;
			case PRECISION:
				precisionMount();
				break;
		}
		
		setBracketGripperRotation(bracketRotation, masterRotation, slaveRotation);
	}

	/**
	 * Detaches every bracket-dependent group, including the dummy TCP wherever it hangs. The
	 * gripper body, frame, flange and finger groups stay attached.
	 */
	private void detachAll() {
		BranchGroupDummy.detach();
		BranchGroupDual.detach();
		BranchGroupPrecision.detach();
		BranchGroupTCP.detach();
		BranchGroupBase.detach();
	}

	/**
	 * Aligns only when the single bracket was not already attached, so re-selecting it keeps the
	 * current pose.
	 */
	private void singleMount() {
		boolean mount = false;
		if (BranchGroupBase.getParent() == null) {
			mount = true;
		}

		detachAll();
		rootBranchGroup.addChild(BranchGroupBase);

		if (mount) {
			alignSMount();
		}
	}

	/**
	 * The Review variants also re-place the TCPs, rebuild the fingers and show the window.
	 */
	@Override
	public void singleMountReview() {
		singleMount();
		revive();
	}

	/**
	 * Attaches the dual bracket, the dummy gripper and the dummy TCP directly under the root. The
	 * base bracket stays detached in this mode.
	 */
	private void dualMount() {
		boolean mount = false;
		if (BranchGroupDual.getParent() == null) {
			mount = true;
		}

		detachAll();
		rootBranchGroup.addChild(BranchGroupDual);
		rootBranchGroup.addChild(BranchGroupDummy);
		rootBranchGroup.addChild(BranchGroupTCP);

		if (mount) {
			alignDMount();
		}
	}

	@Override
	public void dualMountReview() {
		dualMount();
		revive();
	}

	/**
	 * Aligns only when the precision bracket was newly attached.
	 */
	private void precisionMount() {
		boolean mount = false;
		if (BranchGroupPrecision.getParent() == null) {
			mount = true;
		}

		detachAll();
		rootBranchGroup.addChild(BranchGroupPrecision);

		if (mount) {
			alignPMount();
		}
	}

	@Override
	public void precisionMountReview() {
		precisionMount();
		revive();
	}

	/**
	 * Removes only the precision bracket, so dual groups stay attached. The single bracket is
	 * attached and aligned if it is missing.
	 */
	@Override
	public void CustomMount() {
		// Remove the precision mount
		BranchGroupPrecision.detach();

		if (BranchGroupBase.getParent() == null) {
			rootBranchGroup.addChild(BranchGroupBase);
			alignSMount();
		}

		// move to current position
		revive();
	}

	/**
	 * The four RG accessors store and read the master (RG_1) and slave (RG_2) tilts in rgSettings.
	 */
	@Override
	public void setRG_1(int value) {
		rgSettings.setMasterRotation(value);
	}

	@Override
	public void setRG_2(int value) {
		rgSettings.setSlaveRotation(value);
	}

	@Override
	public int getRG_1() {
		return rgSettings.getMasterRotation();
	}

	@Override
	public int getRG_2() {
		return rgSettings.getSlaveRotation();
	}

	@Override
	public void setX(double x) {
		X = x;
	}

	@Override
	public void setY(double y) {
		Y = y;
	}

	@Override
	public void setZ(double z) {
		Z = z;
	}

	@Override
	public void setRX(double rx) {
		RX = rx;
	}

	@Override
	public void setRY(double ry) {
		RY = ry;
	}

	@Override
	public void setRZ(double rz) {
		RZ = rz;
	}

	/**
	 * Formats to four decimals with HALF_UP in the default locale. Small negatives that round to
	 * "-0.0000" are compared against the same formatting of −0.000001 and returned as "0.0000".
	 */
	@Override
	public String getRX() {
		DecimalFormat df = new DecimalFormat("0.0000");
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		if (df.format(RX).equals(df.format(-0.000001))) {
			return df.format(0);
		}

		return df.format(RX);
	}

	@Override
	public String getRY() {
		DecimalFormat df = new DecimalFormat("0.0000");
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		if (df.format(RY).equals(df.format(-0.000001))) {
			return df.format(0);
		}

		return df.format(RY);
	}

	@Override
	public String getRZ() {
		DecimalFormat df = new DecimalFormat("0.0000");
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		if (df.format(RZ).equals(df.format(-0.000001))) {
			return df.format(0);
		}

		return df.format(RZ);
	}

	/**
	 * Same scheme with one decimal, used for the positions: −0.04 formats as "-0.0" and is
	 * returned as "0.0".
	 */
	@Override
	public String getXx() {
		DecimalFormat df = new DecimalFormat("0.0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		if (df.format(X).equals(df.format(-0.000001))) {
			return df.format(0);
		}

		return df.format(X);
	}

	@Override
	public String getYy() {
		DecimalFormat df = new DecimalFormat("0.0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		if (df.format(Y).equals(df.format(-0.000001))) {
			return df.format(0);
		}

		return df.format(Y);
	}

	@Override
	public String getZz() {
		DecimalFormat df = new DecimalFormat("0.0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		if (df.format(Z).equals(df.format(-0.000001))) {
			return df.format(0);
		}

		return df.format(Z);
	}

	/**
	 * Reports the AWT enabled flag of the frame.
	 */
	@Override
	public boolean isOn() {
		return isEnabled();
	}

	/**
	 * Releases the 3D universe and then disposes the window, so the instance can't be shown again.
	 */
	@Override
	public void end() {
		simpleU.cleanup();
		dispose();
	}

	/**
	 * Only hides the window. The scene and the polling thread stay as they are.
	 */
	@Override
	public void kill() {
		setVisible(false);
		colorCount = 1;
	}

	/**
	 * Re-places both TCPs relative to their grippers, rebuilds the offset boxes, repositions the
	 * fingers and shows the window.
	 */
	private void revive() {// only to revive geometry update after changeing TCP
							// width
		updateTCPForGripper(false, !gripperState.isSlaveSelected(), true);
		updateTCPForGripper(true, gripperState.isSlaveSelected(), true);
		adjustOffset();
		updateFingerParts(transformRG);
		setVisible(true);
		isEnabled();
	}

	/**
	 * True while the frame has a native peer, that is from being shown until dispose().
	 */
	@Override
	public boolean enabled() {
		if (isDisplayable() == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must be called before initialize, which asserts it and adopts it as the gripper state.
	 */
	@Override
	public void setRGSettings(IRGSettings rgSettings) {
		this.rgSettings = rgSettings;
	}

	public void setGripperListen(IGripperListen gripperListen) {
		this.gripperListen = gripperListen;
	}

	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}

	/**
	 * Must be set before initialize, because the background colour comes from its layout.
	 */
	public void setControlBox(ControlBox controlBox) {
		this.controlBox = controlBox;
	}

}
