/*
 * Renders a gripper on its bracket and tool flange in a Java 3D window, and converts between
 * on-screen tool-centre-point (TCP) poses and numeric X, Y, Z and rotation-vector values. The
 * setters run first; initialize() then builds the window, universe and empty nodes, and Start()
 * loads STL meshes into those nodes, computes default poses in addMount() and makes the graph live
 * in finalise(). Mount, turn, tilt, exchange and width calls rewrite the shared poses
 * transformBase, transformRG, transformDummy, transformFrame and transformTCP and push them to
 * their TransformGroups. A background thread polls a sensor listener and resizes the fingers under
 * the same instance lock.
 */
package com.ur.urcap.onrobot.impl.animation.rg2;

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

/*
 * Root program for modelling the Gripper 3D
 */
public class Mount3D extends JFrame implements IMount3D {

	private final long serialVersionUID = 1L;

	/**
	 * calcFingerGeometry sets these; depth is also subtracted when a relative TCP is placed or
	 * computed, so it must be current before moveTCPForGripper or calcTCPvaluesForGripper runs.
	 */
	private float halfWidth, depth, angle;// used by tip, moment arm and truss,
											// through "calcFingerGeometry()"
	public float halfWidthDummy, depthDummy, angleDummy;
	/**
	 * Set once in initialize(); minus depth it gives the Z distance from a gripper pose to its
	 * relative TCP frame. For a truss depth of 10 and a finger length of 100 it is 10 +
	 * 100·cos(π/4) + 20 ≈ 100.7.
	 */
	private float defaultDistRGrotation2TCP;

	private SimpleUniverse simpleU;// The simple universe object, comprising 3D
									// scene
	private BranchGroup rootBranchGroup;// The root for the 3D object
	private BranchGroup BranchGroupTg;// Node 3rd joint
	private BranchGroup BranchGroupFrame;// Node TCP
	private BranchGroup BranchGroupMinMaxTCP;// Node TCP
	private BranchGroup BranchGroupTCP;// Node Dummy
	private BranchGroup BranchGroupBase;// Node 6th joint
	private BranchGroup BranchGroupPrecision;// Node precision bracket
	private BranchGroup BranchGroupDual;// Node dual mount
	private BranchGroup BranchGroupDummy;// Node 3rd joint
	private BranchGroup BranchGroupURFlange;// UR tool flange
	private BranchGroup branchGroupFingerParts;// Tip, moment arms and truss(s)

	/**
	 * 
	 * Declaration of the robot nodes
	 * 
	 */
	private TransformGroup tg;// Nodes of third joint
	private TransformGroup URFlange;
	private TransformGroup base;// Nodes of sixth joint
	private TransformGroup precision;
	private TransformGroup dual;
	private TransformGroup dummy;
	private TransformGroup arms1, arms2;// Nodes of the moments arms nodes
	private TransformGroup truss1, truss2;// Nodes of the truss nodes
	private TransformGroup tip1, tip2;
	private TransformGroup tipOffset1, tipOffset2;
	/**
	 * frametcp, zMaxTCP and zMinTCP move together: each marker is the frametcp pose moved along
	 * its local Z by zMaxTcpVector or zMinTcpVector.
	 */
	private TransformGroup frametcp;// Nodes of the tcp nodes
	private TransformGroup dummytcp;
	private TransformGroup zMaxTCP;
	private TransformGroup zMinTCP;
	private TransformGroup bo;// Nodes of the J3 Bo part nodes

	/**
	 * 
	 * Declaration of transforms
	 * 
	 */
	// Transforms
	private Transform3D transform1;// moved to the point of transform of the RG
									// from URFlange
	private Transform3D transformFrame;
	private Transform3D transformFrameBackup;
	private Transform3D transformCoFrame;
	/**
	 * Pose of the gripper being edited. exchange() swaps it with transformDummy, so in dual mode
	 * it holds the slave's pose while the slave is selected; transformFrame and transformTCP are
	 * swapped the same way for their TCPs.
	 */
	private Transform3D transformRG;
	private Transform3D transformRGBackup;
	/**
	 * Bracket pose; a full-bracket turn right-multiplies it, and turnGripper/turnTCP turn the
	 * other poses about its origin.
	 */
	private Transform3D transformBase;
	public Transform3D transformBo;
	public Transform3D transform1Default;
	/**
	 * addMount() takes these three snapshots, and the align*Mount methods restore gripper, frame
	 * and base from them.
	 */
	private Transform3D transformFrameDefault;// default in exchange function
	private Transform3D transformRGDefault;// default in exchange function
	private Transform3D transformBaseDefault;
	/**
	 * Pose of the second gripper in dual mode; it stays the identity from addMount() until
	 * alignDMount() sets it.
	 */
	private Transform3D transformDummy;
	private Transform3D transformDummyBackup;
	/**
	 * TCP of the dummy gripper; moveTCPForGripper(true, ...) and tiltDummy write it together with
	 * dummytcp.
	 */
	private Transform3D transformTCP;
	private Transform3D transformTCPBackup;
	private Transform3D transformTruss1, transformTruss2;// links truss
	private Transform3D transformArms1, transformArms2;// moment arms
	private Transform3D transformTip1, transformTip2;
	private Transform3D transformTipOffset1, transformTipOffset2;

	// ////////////////////////////////////////////////////////////////////
	private Vector3f zMaxTcpVector = new Vector3f(0.0f, 0.0f, 30.0f);
	/**
	 * setZMaxMinOffset replaces both vectors from the sensor thread; the markers only move to them
	 * when a method next places zMaxTCP and zMinTCP.
	 */
	private Vector3f zMinTcpVector = new Vector3f(0.0f, 0.0f, -30.0f);
	Transform3D zMaxTransform;
	Transform3D zMinTransform;
	// ////////////////////////////////////////////////////////////////////

	private int colorCount = 1;// running number of objects

	/**
	 * 
	 * The remaining variables of the class
	 * 
	 */
	private double X, Y, Z, RX, RY, RZ; // displacements of TCP, Rx, Ry and Rz
										// of the motion in x, y, z directions
										// and about x, y, z axes

	private IGripperState gripperState = new GripperState();
	/**
	 * Polled by update3DThread(); setGripperListen must supply it before that thread starts.
	 */
	private IGripperListen gripperListen;

	/**
	 * Supplies the width, angle and depth conversions and part sizes; it must be set before
	 * initialize().
	 */
	private GripperModel gripperModel;

	@Override
	public IGripperState getGripperState() {
		return gripperState;
	}

	/**
	 * Written by every calcTCPvaluesForGripper call and read by moveTCP(); each calculation
	 * overwrites all six val fields, so they describe whichever gripper and mode ran last.
	 */
	private double valX;

	@Override
	public double getValX() {
		return valX;
	}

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

	private double valY;
	private double valZ;

	private double valRX;
	private double valRY;

	private double valRZ;

	/**
	 * Holds the opening without the offset; updateFingerParts adds twice the truncated Offset back
	 * before converting it.
	 */
	private int gripperWidthTCP = 50;// could be max or internal or whatever.. as
										// [mm]

	@Override
	public int getGripperWidthTCP() {
		return gripperWidthTCP;
	}

	@Override
	public void setGripperWidthTCP(int gripperWidthTCP) {
		this.gripperWidthTCP = gripperWidthTCP;
	}

	/**
	 * Master rotation in degrees. tilt_left/tilt_right change it by gripperRotationStep within
	 * [gripperRotationMin, gripperRotationMax]; the align*Mount methods and exchange() reset the
	 * step and limits for each bracket.
	 */
	private int gripperRotation = 0;// 0 orginal default configuration
	private int gripperRotationStep = 30;

	private int gripperRotationMin = -90;
	private int gripperRotationMax = 90;

	// ////////////////////////////////////////////////////////////////////////////////////////

	private IRGSettings rgSettings;

	// ////////////////////////////////////////////////////////////////////////////////////////

	private ControlBox controlBox;

	private ControlBoxLayout controlBoxLayout;

	/**
	 * Reads the layout from controlBox once and caches it; being synchronized, concurrent first
	 * calls share one instance. controlBox must be set before the first call, which
	 * initial_setup() makes.
	 */
	private synchronized ControlBoxLayout fetchControlBoxLayout() {
		if (controlBoxLayout == null) {
			controlBoxLayout = controlBox.getControlBoxLayout();
		}
		return controlBoxLayout;
	}

	/**
	 * Needs rgSettings, gripperModel and controlBox to be set; Spring's Assert throws
	 * IllegalArgumentException if rgSettings is missing. Afterwards gripperState and rgSettings
	 * are the same object until setGripperState replaces it.
	 */
	@Override
	public void initialize() {

		Assert.notNull(rgSettings, "Must not be null: rgSettings");

		gripperState = rgSettings;

		// ////////////////////////////////////////////////////////////////////////////////////////

		defaultDistRGrotation2TCP = (float) (gripperModel.getTrussDepth() + gripperModel.getFingerLength()
				* Math.cos(Math.PI / 4) + 20);

		// ////////////////////////////////////////////////////////////////////////////////////////

		initial_setup();

	}

	/**
	 * When the new state selects a different gripper than rgSettings does, exchange() swaps the
	 * poses and flips rgSettings' selection so the view matches the new state.
	 */
	@Override
	public void setGripperState(IGripperState gripperState) {
		this.gripperState = gripperState;
		if (this.gripperState.isSlaveSelected() != rgSettings.isSlaveSelected()) {
			exchange();
		}
	}

	@Override
	public synchronized void getTCPValuesFromView(boolean relative, IGripperState gripperState) {
		// In dual mode the first calculation fills the slave fields and the second the master
		// fields. exchange() puts the slave's pose in transformRG while the slave is selected, so
		// the dummy flag is chosen from the selection: master selected → the dummy pose is the
		// slave's; slave selected → the live pose is.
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

		// Recomputes the live gripper in the stored TCP mode so the val fields match the view
		// after the dual-mode calculations above.
		calcTCPvaluesForGripper(false, gripperState.isTcpType());
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////

	/*
	 * Method to set up Java3D program
	 */
	private void initial_setup() {
		// Set title of Frame
		setTitle("OR Gripper Animation");

		// Builds a new canvas, universe and set of empty nodes on each run; the nodes must exist
		// before Start() loads meshes into them.
		getContentPane().setLayout(new BorderLayout());
		GraphicsConfiguration config = SimpleUniverse
				.getPreferredConfiguration();

		Canvas3D canvas3D = new Canvas3D(config);

		getContentPane().add("Center", canvas3D);

		// //////////////////////////////////////////////////////////////////////////////////////////////

		// Clear any previously built scene
		if (rootBranchGroup != null)
			rootBranchGroup.removeAllChildren();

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

		// Set up background color
		Color3f backgroundColor = new Color3f(fetchControlBoxLayout().getBackgroundColor());
		Background background = new Background(backgroundColor);
		// The background only draws while the viewing platform is inside this sphere; the nominal
		// view set in finalise() stays near the origin.
		BoundingSphere sphere = new BoundingSphere(new Point3d(0.0, 0.0, 0.0),
				1000.0);
		background.setApplicationBounds(sphere);
		background
				.setCapability(Background.ALLOW_IMAGE_WRITE);
		rootBranchGroup.addChild(background);

	}

	/*
	 * Method for adding directional light at the specified location and colour
	 */
	private void addDirectionalLight(Vector3f direction, Color3f color) {
		// Lights only nodes within 1000 units of the origin, which covers the model placed about
		// 475 units away in addMount().
		BoundingSphere bounds = new BoundingSphere();
		bounds.setRadius(1000.0);
		DirectionalLight lightD = new DirectionalLight(color, direction);
		lightD.setInfluencingBounds(bounds);
		rootBranchGroup.addChild(lightD);
	}

	/*
	 * Method to attach the scene to the universe and set up the view
	 */
	private void finalise() {

		// Add the branch group of the world to the universe
		simpleU.addBranchGraph(rootBranchGroup);
		// addBranchGraph above made the graph live, so every capability needed later must already
		// be set, as addMount() does. Java 3D's default back clip distance of 10 would hide the
		// model about 475 units away, hence the larger value.
		simpleU.getViewingPlatform().setNominalViewingTransform();
		simpleU.getViewer().getView().setBackClipDistance(1000.0);
	}

	/**
	 * Moves the window to the layout's program position; setInstallPosition uses the install
	 * position, which Start() also applies.
	 */
	@Override
	public void setProgramPosition() {
		setLocation(fetchControlBoxLayout().getMount3DProgramLocation());
	}

	@Override
	public void setInstallPosition() {
		setLocation(fetchControlBoxLayout().getMount3DInstallLocation());
	}

	/**
	 * Gives the depth at the angle minus the model's 45-degree reference depth; a difference of
	 * two calls, as in update3DThread, cancels the reference.
	 */
	private double calcRGDepth(double angle) {
		// calculate RG.depth by angle

		return gripperModel.angleToDepth((float) angle) - gripperModel.getDepth45degRef();
	}


	/**
	 * Converts the width to an angle and back to a width, then stores half that width and the
	 * depth relative to the 45-degree references and the angle relative to π/4. updateFingerParts
	 * places trusses and arms by ±angle and tips by ±halfWidth and −depth.
	 */
	private void calcFingerGeometry(int inputWidth) {	
		// get half width by par
		float angle = gripperModel.widthToAngle(inputWidth);
		halfWidth = gripperModel.angleToWidth(angle) / 2 - gripperModel.getHalfWidth45degRef();
		// get depth by angle		
		depth = (float) calcRGDepth(angle);
		this.angle = (float) (angle - Math.PI / 4);
	}

	

	/**
	 * Rebuilds the two translucent offset boxes from Offset.get(). The group is detached first so
	 * its subtree is not live while children are swapped, then re-attached to the root, which
	 * needs the detach and child capabilities that addMount() sets.
	 */
	private void adjustOffset() {
		branchGroupFingerParts.detach();
		Color3f col = new Color3f(0, 0, 0);
		Appearance ap = new Appearance();
		Material ma = new Material();// set up material node
		ma.setDiffuseColor(col);
		ap.setMaterial(ma);
		TransparencyAttributes ta = new TransparencyAttributes(
				TransparencyAttributes.FASTEST, 0.7f);
		ap.setTransparencyAttributes(ta);

		// Box takes half-extents. x is the finger half-thickness widened by half the offset, or
		// half the size of a negative offset alone: offset 4 gives halfThickness + 2, offset −4
		// gives 2. The box spans 14 along y and 30 along z.
		float xVal = gripperModel.getFingerHalfThickness(), yVal = 7, zVal = 15;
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
		rootBranchGroup.addChild(branchGroupFingerParts);
	}

	/**
	 * Places each finger part as inputTransformRG followed by a local offset, so every part
	 * follows the pose passed in; the two sides mirror each other in x and in the sign of angle.
	 */
	private void updateFingerParts(Transform3D inputTransformRG) {
		// update fingertips, truss and arms parts

		calcFingerGeometry(gripperWidthTCP + (int) Offset.get() * 2);

		// In the width passed above the cast binds before the multiplication, so the offset is
		// truncated first: width 50 with Offset 2.7 gives 50 + 2·2 = 54.
		transformTruss1.set(inputTransformRG);
		transformTruss1.mul(Transform(new Vector3f(-gripperModel.getTrussHalfWidth(),
				0.0f, gripperModel.getTrussDepth()), -angle, 0, 0));
		truss1.setTransform(transformTruss1);

		transformTruss2.set(inputTransformRG);
		transformTruss2.mul(Transform(new Vector3f(gripperModel.getTrussHalfWidth(), 0.0f,
				gripperModel.getTrussDepth()), angle, 0, 0));
		truss2.setTransform(transformTruss2);

		transformArms1.set(inputTransformRG);
		transformArms1.mul(Transform(new Vector3f(gripperModel.getMomentHalfWidth(), 0f,
				gripperModel.getMomentInnerDepth()), angle, 0, 0));
		arms1.setTransform(transformArms1);

		transformArms2.set(inputTransformRG);
		transformArms2.mul(Transform(new Vector3f(-gripperModel.getMomentHalfWidth(), 0f,
				gripperModel.getMomentInnerDepth()), -angle, 0, 0));
		arms2.setTransform(transformArms2);

		transformTip1.set(inputTransformRG);
		transformTip1.mul(Transform(
				new Vector3f(halfWidth, 0f, -depth), 0, 0, 0));
		tip1.setTransform(transformTip1);

		transformTip2.set(inputTransformRG);
		transformTip2.mul(Transform(new Vector3f(-halfWidth,
				0f, -depth), 0, 0, 0));
		tip2.setTransform(transformTip2);

		// displace pulls the offset boxes inward along x: a negative half-offset is used as is, a
		// positive one less 3.5. Offset 10 gives half-offset 5 and displace 1.5, so tipOffset1
		// sits at halfWidth + halfWidth45degRef − 1.5.
		float offset = (float) Offset.get() / 2f;
		float xVal = 3.5f;
		float displace;
		if (offset < 0) {
			displace = offset;
		} else {
			displace = offset - xVal;
		}
		transformTipOffset1.set(inputTransformRG);
		transformTipOffset1.mul(Transform(new Vector3f(halfWidth + gripperModel.getHalfWidth45degRef() - displace, 0f,
						-depth + gripperModel.getTCPDepthRef()), 0, 0, 0));
		tipOffset1.setTransform(transformTipOffset1);

		transformTipOffset2.set(inputTransformRG);
		transformTipOffset2.mul(Transform(new Vector3f(-halfWidth - gripperModel.getHalfWidth45degRef() + displace, 0f,
						-depth + gripperModel.getTCPDepthRef()), 0, 0, 0));
		tipOffset2.setTransform(transformTipOffset2);

	}

	/**
	 * Creates every transform, computes default poses, places the nodes, sets capabilities and
	 * assembles the graph. It must follow initial_setup() and the mesh loading in Start() and
	 * precede finalise(), because capabilities can't be set once the graph is live.
	 */
	private void addMount() {
		/**
		 * 
		 * Variables declarations
		 */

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
		transformTip1 = new Transform3D();
		transformTip2 = new Transform3D();
		transformTipOffset1 = new Transform3D();
		transformTipOffset2 = new Transform3D();

		// Initial locations of the computational frame (CoFrame)
		transformCoFrame.set(Transform(new Vector3f(0f, 0f, 0f), 0, 0, 0));

		/**
		 * 
		 * Move the objects away from the viewer
		 * 
		 */
		float viewDistance = -475.0f;
		// Each composed Transform rotates first and then translates in the parent frame, while
		// mul() appends in the local frame. Here bank −π/2 turns 90 degrees about X and the pose
		// moves 475 units down −Z, away from the viewer.
		transform1.set(Transform(new Vector3f(0f, 0f, viewDistance),
				0, 0, -(float) Math.PI / 2));
		transformRG.set(Transform(
				new Vector3f(0f, 0f, viewDistance), 0, 0, -(float) Math.PI / 2));
		transformFrame.set(Transform(
				new Vector3f(0f, 0f, viewDistance), 0, 0, -(float) Math.PI / 2));
		transformBase.set(Transform(
				new Vector3f(0f, 0f, viewDistance), 0, 0, -(float) Math.PI / 2));

		// Tilt the view of the gripper
		transform1.mul(Transform(new Vector3f(0f, 0f, -50.0f),
				0, -(float) (Math.PI * 0.725), 0));
		// Attitude turns about local Z, so this −0.725π turn, about −130.5 degrees, tilts the
		// model after a further 50-unit step along local Z.
		transformRG.mul(Transform(new Vector3f(0f, 0f, -50.0f), 0,
				-(float) (Math.PI * 0.725), 0));
		transformFrame.mul(Transform(new Vector3f(0f, 0f, -50.0f),
				0, -(float) (Math.PI * 0.725), 0));
		transformBase.mul(Transform(new Vector3f(0f, 0f, -50.0f),
				0, -(float) (Math.PI * 0.725), 0));

		/**
		 * 
		 * Rotation about Z-axis
		 * 
		 */
		transformFrame
				.mul(Transform(new Vector3f(0f, 0f, 0f), 0, (float) Math.PI, 0));// PI
																				// =
																				// 180
		transform1.mul(Transform(new Vector3f(0f, 0f, 0f), 0, (float) Math.PI,
				0));// PI
																			// =
																			// 180
		/**
		 * 
		 * Rotation about Z-axis
		 * 
		 */

		transformRG
				.mul(Transform(new Vector3f(0f, 0f, 0f), 0, (float) Math.PI / 2, 0));
		transformBase
				.mul(Transform(new Vector3f(0f, 0f, 0f), 0, (float) Math.PI / 2, 0));

		// depth must be recomputed for the current width before it is subtracted in the frame's
		// shift along local Z.
		calcFingerGeometry(gripperWidthTCP + (int) Offset.get() * 2);
		transformFrame.mul(Transform(
				new Vector3f(0f, 0f, defaultDistRGrotation2TCP - depth), 0, 0, 0));

		// ////////////////////////////////////////////////////////////////////////////////////////////////

		System.out.println("moiunt added");

		// Default positions
		transformRGDefault.set(transformRG);
		// align*Mount() later restores the gripper, frame and base from these copies.
		transformFrameDefault.set(transformFrame);
		transformBaseDefault.set(transformBase);

		// place the dummy TCP 35 mm beside the default frame
		transformTCP.set(transformFrameDefault);
		transformTCP.mul(Transform(new Vector3f(0, 35, 0), 0, 0, 0));

		/**
		 * 
		 * Locate the objects according to the computed transformations
		 * 
		 */
		tg.setTransform(transformRG);// Joint 3
		transformFrame.mul(Transform(
				new Vector3f(0f, 0f, defaultDistRGrotation2TCP - depth), 0, 0, 0));

		frametcp.setTransform(transformBase);// J6/TCP
		dummytcp.setTransform(transformBase);// J6/TCP

		// The markers come from the master frame plus a local Z vector; the same pattern recurs
		// wherever frametcp moves.
		Transform3D zMaxTransform = new Transform3D(transformFrame);
		zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
		zMaxTCP.setTransform(zMaxTransform);

		Transform3D zMinTransform = new Transform3D(transformFrame);
		zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
		zMinTCP.setTransform(zMinTransform);

		base.setTransform(transformBase);// J6/RG2
		precision.setTransform(transformBase);
		dual.setTransform(transformBase);
		dummy.setTransform(transformBase);

		// Creates new Transform3D, sets to transformBase and rotates -90 degree (- PI/2 radian)
		// about Z to U5_tool_flange
		Transform3D transformFlange = new Transform3D();
		transformFlange.set(transformBase);
		transformFlange.mul(Transform(new Vector3f(0f, 0f, 4f), 0, -(float) Math.PI/2, 0));
		// Finger parts and the master TCP are placed next because they need these poses:
		// updateTCPForGripper reads transformRG and the depth computed above, and overwrites
		// frametcp, the markers and transformFrame set earlier in this method.
		URFlange.setTransform(transformFlange);

		// RG finger parts
		updateFingerParts(transformRG);

		// dummy gripper compensation
		updateTCPForGripper(false, !gripperState.isSlaveSelected(), true);// -->BranchGroupFrame
		// order is important, updateTCPForGripper position needs to be here

		/**
		 * 
		 * Make all of the TransformGroups dynamically writable at RUNTIME
		 * 
		 */
		// Arms
		truss1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		// WRITE lets setTransform run once the graph is live and READ lets the transform be read
		// back; without them the later tilt, turn and exchange calls throw
		// CapabilityNotSetException.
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

		frametcp.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);// Tool
																		// Opening
																		// for
																		// pilx,
																		// pilyCP,
																		// PilzCP
		frametcp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		frametcp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		dummytcp.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);// Dummy
																		// TCP
		dummytcp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		dummytcp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		zMaxTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);// Min
																	// Max Grap
																// TCP
		zMaxTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		zMaxTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		zMinTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);// Min
																		// Max
																		// Grap
																// TCP
		zMinTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		zMinTCP.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		URFlange.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		URFlange.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		URFlange.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		base.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		base.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		base.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		// Child read, write and extend rights let these groups' children be read, replaced or
		// added while live.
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

		// Child rights on the root let the mount methods and adjustOffset() add groups to it while
		// live; ALLOW_DETACH on the branch groups below lets detachAll(), the enable methods and
		// adjustOffset() remove them.
		rootBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		rootBranchGroup.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		rootBranchGroup.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		rootBranchGroup.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

		BranchGroupBase.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupBase.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		BranchGroupBase.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupBase.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

		BranchGroupPrecision.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupPrecision.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		BranchGroupPrecision
				.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupPrecision
				.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

		BranchGroupDual.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupDual.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		BranchGroupDual.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupDual.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

		BranchGroupDummy.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupDummy.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		BranchGroupDummy.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupDummy.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

		BranchGroupTCP.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupTCP.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		BranchGroupTCP.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupTCP.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

		branchGroupFingerParts
				.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroupFingerParts
				.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		branchGroupFingerParts
				.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		branchGroupFingerParts
				.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		BranchGroupFrame.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		BranchGroupFrame.setCapability(BranchGroup.ALLOW_DETACH); // Need
																	// for
																	// detach
		BranchGroupFrame.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupFrame.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

		BranchGroupMinMaxTCP.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		BranchGroupMinMaxTCP.setCapability(BranchGroup.ALLOW_DETACH); // Need
																		// for
																		// detach
		BranchGroupMinMaxTCP.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		BranchGroupMinMaxTCP
				.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

		/**
		 * Add all the nodes to the world
		 */
		rootBranchGroup.addChild(BranchGroupTg);// 3rd joint
		// Only these five groups hang under the root at first; the precision, dual, dummy and TCP
		// groups wait for singleMount(), dualMount() or precisionMount().
		rootBranchGroup.addChild(BranchGroupFrame);// frametcp
		rootBranchGroup.addChild(BranchGroupBase);// base
		rootBranchGroup.addChild(BranchGroupURFlange);// base
		rootBranchGroup.addChild(branchGroupFingerParts);

		branchGroupFingerParts.addChild(truss1);
		branchGroupFingerParts.addChild(truss2);
		branchGroupFingerParts.addChild(arms1);
		branchGroupFingerParts.addChild(arms2);
		branchGroupFingerParts.addChild(tip1);
		branchGroupFingerParts.addChild(tip2);
		branchGroupFingerParts.addChild(tipOffset1);
		branchGroupFingerParts.addChild(tipOffset2);

		BranchGroupTg.addChild(tg);

		BranchGroupFrame.addChild(frametcp);// frametcp

		BranchGroupMinMaxTCP.addChild(zMaxTCP);
		BranchGroupMinMaxTCP.addChild(zMinTCP);

		// The markers start visible under the frame group; enableTCPGraspingPoints(false) detaches
		// them.
		BranchGroupFrame.addChild(BranchGroupMinMaxTCP);// frametcp

		BranchGroupTCP.addChild(dummytcp);// frametcp

		BranchGroupBase.addChild(base);
		BranchGroupPrecision.addChild(precision);
		BranchGroupDual.addChild(dual);
		BranchGroupDummy.addChild(dummy);
		BranchGroupURFlange.addChild(URFlange);

		adjustOffset();// has to be added to mount the custom finger
						// configuration
	}

	/*
	 * Enable/ disable dummy gripper
	 */
	@Override
	public void enableDummyTCP(boolean enableDummyTCP) {
		// A BranchGroup can have only one parent, so detaching first keeps addChild from throwing
		// MultipleParentException on a repeated call. It also moves the group here when
		// dualMount() had attached it under the root.
		BranchGroupTCP.detach();
		if (enableDummyTCP)
			BranchGroupFrame.addChild(BranchGroupTCP);// frametcp
	}

	/*
	 * Enable/ disable overlaid min and max TCP
	 */
	@Override
	public void enableTCPGraspingPoints(boolean enableMinMaxZTCP) {
		// Same detach-then-add pattern as enableDummyTCP(), so repeated calls never give the group
		// two parents.
		BranchGroupMinMaxTCP.detach();
		if (enableMinMaxZTCP)
			BranchGroupFrame.addChild(BranchGroupMinMaxTCP);// frametcp
	}

	/*
	 * Compute the rotation matrix from the 3 Euler angles (roll, pitch, yaw)
	 */
	private Transform3D Transform(Vector3f trans, double heading,
			double attitude, double bank) {

		// Builds a quaternion in which heading turns about Y, attitude about Z and bank about X.
		// Attitude π alone gives c2 = 0, s2 = 1 and the quaternion (0, 0, 1, 0), a half turn about
		// Z. The translation applies after the rotation, in the parent frame.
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

		Quat4f rot = new Quat4f((float) x, (float) y, (float) z, (float) w);
		rot.normalize();
		float scale = 1;
		tmp.set(rot, trans, scale);// NB! rot is the caligraphic q

		tmp.normalize();
		return tmp;
	}

	/**
	 * Compute the rotation matrix and translation vector from the Rx, Ry, Rz
	 * rotation vector values
	 */
	private Transform3D rotationVec2Transform(Vector3f trans,
			Vector3f rotation) {
		// The vector's length is the angle and its direction the axis: (0, 0, π/2) gives theta =
		// π/2, s = sin(π/4) ≈ 0.707 and quaternion (0, 0, 0.707, 0.707), a quarter turn about Z.
		// Below 0.001 rad the axis part stays zero, so there is no division by a near-zero theta.
		double rx = rotation.x;
		double ry = rotation.y;
		double rz = rotation.z;

		double theta = Math.sqrt(rx * rx + ry * ry + rz * rz);
		double s = Math.sin(theta / 2);
		double kx = 0;
		double ky = 0;
		double kz = 0;
		if (theta > 0.001) { // Check to see that theta has a reasonable value
			kx = rx / theta * s;
			ky = ry / theta * s;
			kz = rz / theta * s;
		}
		double w = Math.cos(theta / 2);

		Quat4f rot = new Quat4f((float) kx, (float) ky, (float) kz, (float) w);
		Transform3D tmp = new Transform3D();
		float scale = 1;
		tmp.set(rot, trans, scale);// NB! rot is the caligraphic q

		return tmp;
	}

	/*
	 * Load mesh
	 */
	private void loadMesh(URL url, int color, int group) {
		/**
		 * 
		 * loads STL [The STL (Standard Triangle Language) format is used in various applications such
		 * as SolidView] file according to color of object
		 */

		/**
		 * Set colour of objects according to parameter passed in.
		 */
		Color3f col = new Color3f(0.0f, 0.0f, 0.0f);// default
		// Codes 1 to 7 pick preset RGB values; any other code leaves the mesh black.
		switch (color) {
		case 1:
			col.set(new Color3f(203f / 255f, 207f / 255f, 210f / 255f));
			break;// grey
		case 2:
			col.set(new Color3f(57f / 255f, 57f / 255f, 57f / 255f));
			break;// dark grey
		case 3:
			col.set(new Color3f(222f / 255f, 143f / 255f, 71f / 255f));
			break;// orange
		case 4:
			col.set(new Color3f(100f / 255f, 104f / 255f, 107f / 255f));
			break;// silver
		case 5:
			col.set(new Color3f(1.0f, 0.0f, 0.0f));
			break;// red
		case 6:
			col.set(new Color3f(0.0f, 1.0f, 0.0f));
			break;// green
		case 7:
			col.set(new Color3f(0.0f, 0.0f, 1.0f));
			break;// blue
		}

		try {
			// Load in the mesh from the STL reader for STL files.
			STLFileReader stlReader = new STLFileReader(url);
			Scene scene;

			// Groups 12 to 15, the dummy gripper, its TCP and the two markers, are drawn
			// translucent.
			if (group == 12 || group == 13 || group == 14 || group == 15) {
				scene = ObjectMaker(stlReader, col, true);
			} else {
				scene = ObjectMaker(stlReader, col, false);
			}

			colorCount++;

			// The group code picks the parent node; 0 and any unlisted code fall through to
			// URFlange. Start() calls this before addMount() puts these nodes into the graph.
			if (group == 2) {
				tg.addChild(scene.getSceneGroup());
			} else if (group == 1) {
				base.addChild(scene.getSceneGroup());
			} else if (group == 3) {
				arms1.addChild(scene.getSceneGroup());
			} else if (group == 4) {
				arms2.addChild(scene.getSceneGroup());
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
				URFlange.addChild(scene.getSceneGroup());
			}

		} catch (IOException e) {
			// A read failure is only printed; that mesh is left out and loading goes on.
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Makes a single Shape3D from the facets of an STL file
	 * 
	 * @param stlReader
	 *            The STL reader to make the structs from
	 * @param col
	 *            The colour of the structs
	 * @param transp
	 *            Whether the objects are tranparent or not
	 * @return Scene containing the STL objects.
	 * @throws InterruptedIOException
	 * @throws IOException
	 */
	private Scene ObjectMaker(STLFileReader stlReader, Color3f col,
			boolean transp) throws InterruptedIOException, IOException {

		SceneBase sceneBase = new SceneBase();
		BranchGroup branch = new BranchGroup();
		// With objectCount fixed at 1, only the first object's facet count is used.
		int objectCount = 1; // number of objects in array..

		int[] nfacets = stlReader.getNumOfFacets();

		double[] normalVectorD = new double[3];
		float[] normalVectorF = new float[3];
		double[][] referencePoint = new double[3][3];

		TriangleArray t;
		boolean facetFetched;
		Shape3D[] shape3D = null;

		for (int i = 0; i < objectCount; i++) {
			// Three vertices per facet; each vertex gets its facet's normal, which gives flat
			// shading.
			t = new TriangleArray(3 * nfacets[i], TriangleArray.COORDINATES
					| TriangleArray.NORMALS);
			int n = 0;

			for (int j = 0; j < nfacets[i]; j++) {

				facetFetched = stlReader.getNextFacet(normalVectorD,
						referencePoint);

				// A facet the reader can't supply is skipped, and its three vertex slots are not
				// written.
				if (facetFetched) {
					normalVectorF[0] = (float) normalVectorD[0];
					normalVectorF[1] = (float) normalVectorD[1];
					normalVectorF[2] = (float) normalVectorD[2];
					for (int k = 0; k < 3; k++) {
						t.setNormal(n, normalVectorF);
						t.setCoordinate(n, referencePoint[k]);
						n++;
					}
				}
			}

			// Make a Shape3D from the TriangleArray
			shape3D = new Shape3D[i + 1];
			shape3D[i] = new Shape3D(t);
			Appearance app = new Appearance();

			// Set up material node
			Material m = new Material();
			m.setAmbientColor(col);
			m.setDiffuseColor(col);
			m.setSpecularColor(col);
			app.setMaterial(m);

			if (transp) {// so the gripper inside the geometry can be viewed
				TransparencyAttributes ta = new TransparencyAttributes(
						TransparencyAttributes.FASTEST, 0.7f);
				app.setTransparencyAttributes(ta);
			}

			shape3D[i].setAppearance(app);

			branch.addChild(shape3D[i]);

			// The file supplies no names, so the shape is registered as Unknown_0.
			sceneBase.addNamedObject("Unknown_" + i, shape3D[i]);
		}

		sceneBase.setSceneGroup(branch);

		return sceneBase;
	}

	/**
	 * Only replaces the vectors; the markers take them the next time the frame is placed, for
	 * example by setTCPwidth().
	 */
	private void setZMaxMinOffset(double maxZOffset, double minZOffset) {
		zMaxTcpVector = new Vector3f(0.0f, 0.0f, (float) maxZOffset);
		zMinTcpVector = new Vector3f(0.0f, 0.0f, (float) minZOffset);
	}

	/**
	 * Places a TCP as pose `transform` inside a reference frame. In relative mode, the frame is
	 * the gripper frame moved (defaultDistRGrotation2TCP − depth) along Z and turned π/2 about Z.
	 * In absolute mode, it is the flange frame transform1 lowered by the bracket height. The dummy
	 * flag writes the slave TCP; otherwise the master TCP, its min/max markers and transformFrame
	 * are updated together.
	 */
	private void moveTCPForGripper(boolean dummyGripper,
			Transform3D transform, boolean forceRelative) {
		Transform3D tmp1 = new Transform3D();
		Transform3D gripperTransform = new Transform3D();
		if (dummyGripper) {
			gripperTransform.set(transformDummy);
		} else {
			gripperTransform.set(transformRG);
		}
		// Other brackets use a 39-unit height and no turn; with the precision group attached the
		// reference lies 35.5 units down, turned π/4 about Z. calcTCPvaluesForGripper and
		// calcCoGForGripper use the same rule.
		float bracketHeight = 39.0f;
		float bracketRotation = 0.0f;
		if (BranchGroupPrecision.getParent() != null) {
			bracketHeight = 35.5f;
			bracketRotation = (float) (Math.PI / 4);
		}
		// Every updateTCPForGripper call in this class forces relative mode; only moveTCP()
		// follows the stored TCP type.
		if (gripperState.isTcpType() || forceRelative) {// relative TCP
			tmp1.set(gripperTransform);
			tmp1.mul(Transform(new Vector3f(0f, 0f, defaultDistRGrotation2TCP - depth), 0,
							(float) Math.PI / 2, 0));
		} else {// absolute TCP
			tmp1.set(transform1);
			tmp1.mul(Transform(new Vector3f(0f, 0f, -bracketHeight),
					0, -bracketRotation, 0));
		}

		// transform is read in the reference frame, the reverse of calcTCPvaluesForGripper:
		// passing back the values it produced returns the TCP to the pose it came from.
		tmp1.mul(transform);
		if (dummyGripper) {
			dummytcp.setTransform(tmp1);// only needed to move dummy gripper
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

	@Override
	public synchronized void moveTCP() {

		// Takes the six val fields, as set by the setters or the last calculation, and places the
		// master TCP in the stored TCP mode.
		Transform3D transform = new Transform3D();

		// move live tcp point to transform position
		transform.set(rotationVec2Transform(new Vector3f((float) valX, (float) valY, (float) valZ),
				new Vector3f((float) valRX, (float) valRY, (float) valRZ)));
		moveTCPForGripper(false, transform, false);
	}

	private Transform3D turnGripper(Transform3D gripper, Transform3D tranformation) {

		// Returns B·P·B⁻¹·G, with B the bracket pose, P the turn and G the gripper pose, so the
		// gripper turns by P about the bracket origin in bracket axes. As P commutes with itself,
		// the result is the same whether or not move() has already appended P to B.
		Transform3D wTg = new Transform3D();
		Transform3D bTw = new Transform3D();
		Transform3D bTp = new Transform3D();
		Transform3D wTb = new Transform3D();
		Transform3D wTr = new Transform3D();
		Transform3D bTg = new Transform3D();
		Transform3D tmp = new Transform3D();

		// tranformation
		bTp.set(tranformation);

		// wTg
		wTg.set(gripper);

		// wTb and its inverse
		wTb.set(transformBase);
		tmp.set(wTb);
		tmp.invert();
		bTw.set(tmp);

		// bTg
		tmp.set(bTw);
		tmp.mul(wTg);
		bTg.set(tmp);

		// wTr
		tmp.set(transformBase);
		tmp.mul(bTp);
		tmp.mul(bTg);
		wTr.set(tmp);

		return wTr;

	}

	private Transform3D turnTCP(Transform3D TCP, Transform3D tranformation) {

		Transform3D tmp = new Transform3D();
		Transform3D transformTurn = new Transform3D();
		Transform3D transform = new Transform3D();

		// Computes TCP·(TCP⁻¹·B)·P·(TCP⁻¹·B)⁻¹, which reduces to B·P·B⁻¹·TCP, the turn turnGripper
		// applies, so a TCP keeps its place relative to its gripper.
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
	 * 
	 * The core rotation method that transforms the objects
	 * 
	 */
	private void move(float heading, float attitude, float bank, boolean full,
			boolean right) {

		Transform3D transform = new Transform3D();
		Transform3D transformTilt = new Transform3D();
		Transform3D tmp = new Transform3D();
		Transform3D turnRG = new Transform3D();
		Transform3D turnDummy = new Transform3D();
		Transform3D turnFrame = new Transform3D();
		Transform3D turnTCP = new Transform3D();

		/**
		 * 
		 * The matrix can be further augmented to include the translation of the
		 * object also
		 * 
		 */
		transform.set(Transform(new Vector3f(0f, 0f, 0f), heading,
				attitude, bank));

		// full turns the whole bracket: the base takes P in its own frame and each gripper and TCP
		// is turned about the base origin, so nothing moves relative to the bracket.
		if (full) {
			transformBase.mul(transform);
			turnRG.set(turnGripper(transformRG, transform));
			transformRG.set(turnRG);
			transformRGBackup.set(turnRG);
			turnFrame.set(turnTCP(transformFrame, transform));
			transformFrame.set(turnFrame);
			transformFrameBackup.set(turnFrame);

			// The dual group has a parent only after dualMount(), so this detects dual mode; the
			// slave gripper and its TCP are turned too so they stay on the bracket.
			if (BranchGroupDual.getParent() != null) {
				turnTCP.set(turnTCP(transformTCP, transform));
				dummytcp.setTransform(turnTCP);
				transformTCP.set(turnTCP);
				transformTCPBackup.set(turnTCP);
				turnDummy.set(turnGripper(transformDummy, transform));
				dummy.setTransform(turnDummy);
				transformDummy.set(turnDummy);
				transformDummyBackup.set(turnDummy);
				dual.setTransform(transformBase);
			}

			base.setTransform(transformBase);// indirectly moves virtualTCP

			precision.setTransform(transformBase);
			tg.setTransform(turnRG);// rotates RG tool flange i.e. 3rd rotation
									// joint

			frametcp.setTransform(turnFrame);
			Transform3D zMaxTransform = new Transform3D(transformFrame);
			zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
			zMaxTCP.setTransform(zMaxTransform);

			Transform3D zMinTransform = new Transform3D(transformFrame);
			zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
			zMinTCP.setTransform(zMinTransform);
		} else {

			// Calculate transformation of rotation centre point

			// h m=h m*h a

			transformRG.mul(transform); // Gripper rotate

			// Otherwise only the live gripper turns, in its own frame.
			tg.setTransform(transformRG);// rotates RG tool flange i.e. 3rd
											// rotation joint

			// h a-1

			tmp.set(transformFrame);// TCP for rotation point pos
			// transformTilt becomes F⁻¹·G, with F the frame and G the turned gripper;
			// F·transformTilt·P·transformTilt⁻¹ reduces to G·P·G⁻¹·F, which turns the TCP about
			// the gripper origin so it stays fixed relative to the gripper.
			tmp.invert();
			tmp.mul(transformRG);// Gripper rotation. only translation from
									// origin here
			transformTilt.set(tmp);

			// h m=h m*h a-1
			tmp.set(transformFrame);// TCP for rotation point pos ==
									// transformFrame.get(tmp)
			tmp.mul(transformTilt);
			tmp.mul(transform);// rotation matrix
			transformTilt.invert();
			tmp.mul(transformTilt);

			frametcp.setTransform(tmp);

			Transform3D zMaxTransform = new Transform3D(tmp);
			zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
			zMaxTCP.setTransform(zMaxTransform);

			Transform3D zMinTransform = new Transform3D(tmp);
			zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
			zMinTCP.setTransform(zMinTransform);

			transformFrame.set(tmp);// store the new TCP(Frame) transformation
			transformFrameBackup.set(tmp);// store the new TCP(Frame)
											// transformation
		}

		// This also recomputes the finger geometry from the current width and offset.
		updateFingerParts(transformRG);// truss and moment arms follows RG tool
										// flange for all transformation

	}

	/**
	 * 
	 * The core rotation method that transforms the Dummy
	 * 
	 * updates display
	 * 
	 */
	private void tiltDummy(float heading, float attitude, float bank,
			boolean full, boolean right) {

		// Same as the non-full branch of move(), applied to transformDummy and transformTCP, so
		// the dummy TCP stays fixed relative to the dummy gripper.
		Transform3D transform = new Transform3D();
		Transform3D transformTilt = new Transform3D();
		Transform3D tmp = new Transform3D();

		/**
		 * 
		 * The matrix can be further augmented to include the translation of the
		 * object also
		 * 
		 */
		transform.set(Transform(new Vector3f(0f, 0f, 0f), heading,
				attitude, bank));

		// Calculate transfromTilt matrix part h m=h m*h a

		transformDummy.mul(transform);
		dummy.setTransform(transformDummy);

		// h a-1

		tmp.set(transformTCP);// TCP for rotation point pos
		tmp.invert();
		tmp.mul(transformDummy);
		transformTilt.set(tmp);

		// h m=h m*h a-1
		tmp.set(transformTCP);// TCP for rotation point pos ==
								// transformFrame.get(tmp)
		tmp.mul(transformTilt);
		tmp.mul(transform);// rotation matrix
		transformTilt.invert();
		tmp.mul(transformTilt);

		dummytcp.setTransform(tmp);
		transformTCP.set(tmp);// store the new TCP(Dummy) transformation

	}

	@Override
	public synchronized void setTCPwidth(int value) {
		// updateFingerParts runs first because it recomputes depth, which both relative TCP
		// placements subtract. The live frame then takes the selected gripper's stored values and
		// the dummy TCP the other gripper's, so both track the new finger depth.
		setGripperWidthTCP(value);
		updateFingerParts(transformRG);
		updateTCPForGripper(false, !gripperState.isSlaveSelected(), true);// <-------watch
																			// the
																			// order
		updateTCPForGripper(true, gripperState.isSlaveSelected(), true);// <-------watch
																		// the
																		// order
	}

	/**
	 * Being volatile, a false written through setThreadRunning from another thread ends the
	 * polling loop after its current pass, within about 300 ms.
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
	
	

	@Override
	public void update3DThread() {

		System.out.println("update3DThread called");

		// A thread is built on every call but started only when none is running.
		Thread t = new Thread(new Runnable() {
		@Override
		public void run() {
			Double lastRawWidthD;
			System.out.println("animate started");
			// Starting at minus infinity means the first reading always updates the view.
			lastRawWidthD = Double.NEGATIVE_INFINITY;
			while (threadRunning) {
				try {
					// An interrupt only restores the thread's flag; the loop ends solely through
					// threadRunning.
					Thread.sleep(300);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
				gripperListen.analogIn2();// get sensor values "angle"
				float angle = (float)gripperListen.getGripperAngle();
				// update gripper
				Double rawWidthD = gripperListen.getRawGripperWidth(angle);
				// Changes of 2 or less are ignored: after 50 is applied, 51.5 is skipped and 52.5
				// is drawn. lastRawWidthD moves only when a reading is applied, so slow drift adds
				// up until it passes 2.
				if ( Math.abs(rawWidthD - lastRawWidthD) > 2) {
					// Under the view's lock, as the user's tilts, turns and exchanges are.
					synchronized (Mount3D.this) {
						// The marker offsets are set before setTCPwidth() so the placed markers
						// use them: zMax is the depth change from angle 0 to the current angle,
						// zMin the change from 72.66 degrees. Subtracting 2·Offset undoes what
						// updateFingerParts adds: raw 60 with Offset 5 stores 50 and draws 60.
						setZMaxMinOffset(
								-calcRGDepth(0) + calcRGDepth(angle),
								-calcRGDepth(Math.toRadians(72.66))
										+ calcRGDepth(angle));
						setTCPwidth(rawWidthD.intValue()
								- (int) Offset.get() * 2);
					}
					lastRawWidthD = rawWidthD;
				}
			}

		}

		});
		if (false == threadRunning) {
			threadRunning = true;

			t.setPriority(Thread.NORM_PRIORITY - 2);
			t.start();

		}
	}

	@Override
	public synchronized void exchange() {

		Transform3D tmp = new Transform3D();

		// Stores the current rotation for the gripper being left, loads the other's, mirrors the
		// limits (−150 to 30 with the slave selected, −30 to 150 with the master) and swaps
		// gripper and TCP poses so the live fields belong to the newly selected gripper.
		if (!rgSettings.isSlaveSelected()) {
			gripperRotationMin = -30 * 5;
			gripperRotationMax = 30;
			setRG_1(gripperRotation);
			gripperRotation = getRG_2();
			rgSettings.setSlaveSelected(true);
			// exchange TCP
			tmp.set(transformFrame);
			transformFrame.set(transformTCP);
			transformTCP.set(tmp);
		} else {
			gripperRotationMin = -30;
			gripperRotationMax = 30 * 5;
			setRG_2(gripperRotation);
			gripperRotation = getRG_1();
			rgSettings.setSlaveSelected(false);
			// exchange TCP
			tmp.set(transformFrame);
			transformFrame.set(transformTCP);
			transformTCP.set(tmp);
		}
		// exchange transf
		tmp.set(transformRG);
		transformRG.set(transformDummy);
		transformDummy.set(tmp);

		// Each swapped pose is pushed to its node; then the finger parts follow the newly live
		// gripper and the live TCP is placed from the selected gripper's stored values in relative
		// mode.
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
		updateTCPForGripper(false, !gripperState.isSlaveSelected(), true);// <-------watch
																			// the
																			// order
	}

	@Override
	public synchronized int tilt_right() {
		// Turns the live gripper one step about its local X and carries its TCP along. With step
		// 30 and minimum −90, three calls from 0 reach −90, and a fourth changes nothing and
		// returns −90.
		if (gripperRotation > gripperRotationMin) {
			gripperRotation -= gripperRotationStep;
			move(0, 0, -(float) Math.PI * gripperRotationStep / 180, false,
					true);
			calcTCPvalues();
		}
		return gripperRotation;
	}

	@Override
	public synchronized int tilt_left() {
		// Mirror of tilt_right(): steps up to gripperRotationMax and returns the rotation reached.
		if (gripperRotation < gripperRotationMax) {
			gripperRotation += gripperRotationStep;
			move(0, 0, (float) Math.PI * gripperRotationStep / 180, false, true);
			calcTCPvalues();
		}
		return gripperRotation;
	}

	@Override
	public synchronized void turn_left() {
		// Turns the whole bracket a quarter turn about its local Z, with no limit or counter;
		// grippers and TCPs follow it.
		move(0, (float) Math.PI / 2, 0, true, false);
		calcTCPvalues();
	}

	@Override
	public int limitMasterRotation(int rotation) {

		// Rounds to the nearest multiple of the step, then clamps. With step 30 and limits ±90: 44
		// → 30, 45 → 60, −45 → −30 since Math.round rounds halves up, and 130 → 120 → 90.
		int return_value = (int) Math.round((double) rotation
				/ gripperRotationStep)
				* gripperRotationStep;
		if (return_value > gripperRotationMax) {
			return_value = gripperRotationMax;
		}
		if (return_value < gripperRotationMin) {
			return_value = gripperRotationMin;
		}
		return return_value;

	}

	@Override
	public synchronized void setBracketGripperRotation(int rBracket, int rMaster, int rSlave) {
		// Angles are in degrees. The align call below first resets the poses for the bracket type,
		// so the bracket and master turns start from the defaults and aren't added to earlier
		// turns.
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
		// rotate bracket
		move(0, (float) Math.PI * rBracket / 180, 0, true, false);

		// rotate master gripper
		move(0, 0, (float) Math.PI * rMaster / 180, false, false);
		// rotate tcp
		tiltDummy(0, 0, (float) Math.PI * rSlave / 180, false, false);// updateTCP
																		// does
																		// not
																		// work
																		// before
																		// this
		// update tcp
		updateTCPForGripper(false, true, true);
		// With the master TCP placed from the master values just above, the dummy TCP takes the
		// slave values, both in relative mode and after all turns; the display values are then
		// refreshed for the live gripper.
		updateTCPForGripper(true, false, true);
		calcTCPvalues();
	}

	private void updateTCPForGripper(boolean dummyGripper,
			boolean masterGripper, boolean forceRelative) {
		// dummyGripper picks the TCP node to write and masterGripper the stored values to read;
		// they are separate because exchange() may have put the slave's pose in the live slot.
		Transform3D transform = new Transform3D();
		Vector3f displacement;
		Vector3f rotation;
		if (masterGripper) {
			displacement = new Vector3f(
					(float) gripperState.getxMaster(),
					(float) gripperState.getyMaster(),
					(float) gripperState.getzMaster());
			rotation = new Vector3f(
					(float) gripperState.getRxMaster(),
					(float) gripperState.getRyMaster(),
					(float) gripperState.getRzMaster());
		} else {
			displacement = new Vector3f(
					(float) gripperState.getxSlave(),
					(float) gripperState.getySlave(),
					(float) gripperState.getzSlave());
			rotation = new Vector3f(
					(float) gripperState.getRxSlave(),
					(float) gripperState.getRySlave(),
					(float) gripperState.getRzSlave());
		}
		transform.set(rotationVec2Transform(displacement, rotation));
		moveTCPForGripper(dummyGripper, transform, forceRelative);
	}

	private void calcTCPvaluesForGripper(boolean dummyGripper, boolean relative) {
		// Same bracket rule as moveTCPForGripper: 39 units and no turn, or 35.5 units and π/4 when
		// the precision group is attached.
		float bracketHeight = 39.0f;
		double bracketRotation = 0.0;
		if (BranchGroupPrecision.getParent() != null) {
			bracketHeight = 35.5f;
			bracketRotation = (Math.PI / 4);
		}
		Transform3D gripperTransform = new Transform3D();
		Transform3D tcpTransform = new Transform3D();

		if (dummyGripper) {
			gripperTransform.set(transformDummy);
			tcpTransform.set(transformTCP);
		} else {
			gripperTransform.set(transformRG);
			tcpTransform.set(transformFrame);
		}
		Transform3D tmp = new Transform3D();
		Transform3D tmp1 = new Transform3D();
		Transform3D tmp2 = new Transform3D();
		// The reference is built as in moveTCPForGripper, so the result is the TCP pose expressed
		// in that frame.
		if (relative) {// relative
			tmp1.set(gripperTransform);
			tmp1.mul(Transform(new Vector3f(0f, 0f, defaultDistRGrotation2TCP - depth), 0, (float) Math.PI / 2, 0));
		} else {// absolute
			tmp1.set(transform1);

			tmp1.mul(Transform(new Vector3f(0f, 0f, -bracketHeight),
					0, -bracketRotation, 0));
		}
		tmp2.set(tcpTransform);
		// ////////////////////////////////////////////////////////////////////////////////////////////////
		// Calculate transfromTilt matrix part p1^T*p2

		Quat4d q2 = new Quat4d();
		tmp2.get(q2);

		// ////////////////////////////////////////////////////////////////////////////////////////////////
		// =============compute relative location,first part (h l )m=
		// (h l )tip^-1*(h l )TCP, h=Translation+Rotation;

		tmp.set(tmp1);
		// tmp is reference⁻¹·TCP; its translation column gives X, Y and Z at the end.
		tmp.invert();// invert local metric matrix
		tmp.mul(tmp2);

		// The rotation comes from the product q(reference)⁻¹·q(TCP) rather than from tmp;
		// Quat4d.inverse() works in place.
		Quat4d q = new Quat4d();
		tmp1.get(q);
		q.inverse();

		q.mul(q2);

		tmp.normalize();
		// ////////////////////////////////////////////////////////////////////////////////////////////
		Matrix4d mat = new Matrix4d();
		tmp.get(mat);

		Matrix3d mat3d = new Matrix3d();
		tmp.getRotationScale(mat3d);
		mat3d.normalize();

		Vector3d v1 = new Vector3d();
		Quat4d q1 = new Quat4d();

		tmp.get(q1, v1);
		q1.set(q);
		// q1's rotation is replaced by q; its w is cos(angle/2).
		double inputAcos = q1.w;

		// Check to see that imputAcos is in range & does not give NAN as
		// output(In case of rounding errors)
		if (inputAcos > 0.99999999) {
			inputAcos = 0.99999999;
		} else if (inputAcos < -0.99999999) {
			inputAcos = -0.99999999;
		}
		// Quaternion to rotation vector: w = 0.7071 gives angle 2·acos(0.7071) = π/2 and s =
		// 0.7071, so (0, 0, 0.7071, 0.7071) yields (0, 0, 1.5708). The angle lies in [0, 2π), so a
		// turn past π comes out as a long vector.
		double convAngle = 2 * Math.acos(inputAcos);// Return values in metres
													// for translation and
													// radians for rotation
		double s = Math.sqrt(1 - inputAcos * inputAcos);

		// s is sin(angle/2); below 0.00001 the vector part is scaled without dividing by s.
		if (s < 0.00001) {
			valRX = (convAngle * q1.x);
			valRY = (convAngle * q1.y);
			valRZ = (convAngle * q1.z);
		} else {
			valRX = (convAngle * q1.x / s);
			valRY = (convAngle * q1.y / s);
			valRZ = (convAngle * q1.z / s);
		}

		valX = mat.m03;
		valY = mat.m13;
		valZ = mat.m23;
	}

	@Override
	public Vector3f calcCoGForGripper(boolean dummyGripper) {
		// position of the selected TCP relative to the bracket
		Vector3f returnValue = new Vector3f();
		// Uses the bracket-based reference whatever the TCP mode and returns only the translation
		// of the chosen TCP in it: transformTCP when dummyGripper is set, otherwise
		// transformFrame.
		float bracketHeight = 39.0f;
		float bracketRotation = 0.0f;
		if (BranchGroupPrecision.getParent() != null) {
			bracketHeight = 35.5f;
			bracketRotation = (float) (Math.PI / 4);
		}
		Transform3D tmp = new Transform3D();
		Transform3D tmp1 = new Transform3D();
		Transform3D tmp2 = new Transform3D();

		tmp1.set(transform1);

		tmp1.mul(Transform(new Vector3f(0f, 0f, -bracketHeight),
				0, -bracketRotation, 0));

		if (dummyGripper) {
			tmp2.set(transformTCP);
		} else {
			tmp2.set(transformFrame);
		}

		tmp.set(tmp1);
		tmp.invert();// invert local metric matrix
		tmp.mul(tmp2);

		Matrix4d mat = new Matrix4d();
		tmp.get(mat);
		returnValue.set((float) mat.m03, (float) mat.m13, (float) mat.m23);
		return returnValue;
	}

	@Override
	public void calcTCPvalues() {
		// Computes the live gripper's TCP in the stored mode and copies the results into X, Y, Z,
		// RX, RY and RZ, which the formatted getters read.
		calcTCPvaluesForGripper(false, gripperState.isTcpType());
		setX(valX);
		setY(valY);
		setZ(valZ);
		setRX(valRX);
		setRY(valRY);
		setRZ(valRZ);
	}

	private void alignSMount() {
		// Step 30 and limits ±90; gripper, base and frame return to the addMount() defaults and
		// the markers follow the frame. The dummy gripper and its TCP are left as they are.
		gripperRotationStep = 30;
		gripperRotationMin = -90;
		gripperRotationMax = gripperRotationStep * 3;
		Transform3D tmp = new Transform3D();
		tmp.set(transformRGDefault);
		tg.setTransform(tmp);// rotates RG tool flange i.e. 3rd rotation joint;
		tmp.set(transformBaseDefault);
		base.setTransform(tmp);
		Transform3D transformFlange = new Transform3D();
		transformFlange.set(tmp);
		transformFlange.mul(Transform(new Vector3f(0f, 0f, 0f), 0, -(float) Math.PI/2, 0));
		URFlange.setTransform(transformFlange);
		transformRG.set(tmp);
		transformBase.set(tmp);
		tmp.set(transformFrameDefault);
		frametcp.setTransform(tmp);// this config moves gripper in addMount()

		Transform3D zMaxTransform = new Transform3D(tmp);
		zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
		zMaxTCP.setTransform(zMaxTransform);

		Transform3D zMinTransform = new Transform3D(tmp);
		zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
		zMinTCP.setTransform(zMinTransform);

		transformFrame.set(tmp);

	}

	private void alignDMount() {
		// must not be called by the InstalatllationNode
		gripperState.setSlaveSelected(false);
		// Master and slave sit 35 units either side of the default gripper pose along local Y,
		// their TCPs 35 units either side of the default frame along local X. The −30 to 150 range
		// matches a selected master, which gripperState was just set to.
		gripperRotationStep = 30;
		gripperRotationMin = -30;
		gripperRotationMax = gripperRotationStep * 5;
		Transform3D tmp = new Transform3D();
		// Master
		tmp.set(transformRGDefault);
		tmp.mul(Transform(new Vector3f(0f, -35f, 0f), 0, 0, 0));
		tg.setTransform(tmp);
		transformRG.set(tmp);
		transformRGBackup.set(tmp);
		tmp.set(transformBaseDefault);
		base.setTransform(tmp);
		Transform3D transformFlange = new Transform3D();
		transformFlange.set(tmp);
		transformFlange.mul(Transform(new Vector3f(0f, 0f, 0f), 0, -(float) Math.PI/2, 0));
		URFlange.setTransform(transformFlange);
		dual.setTransform(tmp);
		transformBase.set(tmp);
		// Slave
		tmp.set(transformRGDefault);
		tmp.mul(Transform(new Vector3f(0f, 35f, 0f), 0, 0, 0));
		dummy.setTransform(tmp);
		transformDummy.set(tmp);
		transformDummyBackup.set(tmp);

		tmp.set(transformFrameDefault);
		tmp.mul(Transform(new Vector3f(-35f, 0f, 0f), 0, 0, 0));
		frametcp.setTransform(tmp);// this config moves gripper in addMount()

		Transform3D zMaxTransform = new Transform3D(tmp);
		zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
		zMaxTCP.setTransform(zMaxTransform);

		Transform3D zMinTransform = new Transform3D(tmp);
		zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
		zMinTCP.setTransform(zMinTransform);

		transformFrame.set(tmp);
		transformFrameBackup.set(tmp);

		tmp.set(transformFrameDefault);
		tmp.mul(Transform(new Vector3f(35f, 0f, 0f), 0, 0, 0));
		dummytcp.setTransform(tmp);
		transformTCP.set(tmp);
		transformTCPBackup.set(tmp);
	}

	private void alignPMount() {
		// Step 90, limits ±90. Gripper and base return to their defaults, and the flange is placed
		// 3.7 units along local Z and turned −π/4 about Z before its −π/2 flange turn.
		gripperRotationStep = 90;
		gripperRotationMin = -90;
		gripperRotationMax = 90;
		Transform3D tmp = new Transform3D();
		tmp.set(transformRGDefault);
		tg.setTransform(tmp);// rotates RG tool flange i.e. 3rd rotation joint;
		tmp.set(transformBaseDefault);
		base.setTransform(tmp);
		precision.setTransform(tmp);
		transformRG.set(tmp);
		transformBase.set(tmp);

		tmp.set(transformBaseDefault);
		tmp.mul(Transform(new Vector3f(0f, 0f, 3.7f), 0, -(float) (Math.PI / 4),
				0));

		Transform3D transformFlange = new Transform3D();
		transformFlange.set(tmp);
		transformFlange.mul(Transform(new Vector3f(0f, 0f, 0f), 0, -(float) Math.PI/2, 0));
		URFlange.setTransform(transformFlange);

		tmp.set(transformFrameDefault);
		frametcp.setTransform(tmp);// this config moves gripper in addMount()

		Transform3D zMaxTransform = new Transform3D(tmp);
		zMaxTransform.mul(Transform(zMaxTcpVector, 0, 0, 0));
		zMaxTCP.setTransform(zMaxTransform);

		Transform3D zMinTransform = new Transform3D(tmp);
		zMinTransform.mul(Transform(zMinTcpVector, 0, 0, 0));
		zMinTCP.setTransform(zMinTransform);

		transformFrame.set(tmp);
	}

	@Override
	public void Start() {

		// Set the size of the JFrame
		setSize(425, 380);

		// Needs initialize() to have run. Meshes go into the empty nodes from initial_setup()
		// before addMount() assembles them; the second argument is the colour code and the third
		// the group code read by loadMesh.
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/FingerTip1.stl"), 1, 7);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/FingerTip2.stl"), 1, 8);

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/GlideBoes1.stl"), 3, 3);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/GlideBoes2.stl"), 3, 6);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/GlideBoes3.stl"), 3, 5);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/GlideBoes4.stl"), 3, 4);

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/GlideBoes5.stl"), 3, 3);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/GlideBoes6.stl"), 3, 6);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/GlideBoes7.stl"), 3, 5);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/GlideBoes8.stl"), 3, 4);

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/KabinetBund.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/KabinetTop.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/LightGuide.stl"), 1,
				2);

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/light/MomentArm1CutL.stl"), 1,
				3);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/light/MomentArm2CutL.stl"), 1,
				4);

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Part1.stl"), 2, 2); // body
																			// one
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Part2.stl"), 2, 2); // body
																			// two
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/ToolConnector.stl"), 4,
				2);

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/light/Truss1CutL.stl"), 1, 5);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPAxis/light/Truss2CutL.stl"), 1, 6);

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Undersaenket1.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Undersaenket2.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Undersaenket3.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Undersaenket4.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Undersaenket5.stl"), 1, 2);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Undersaenket5.stl"), 1, 2);

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Beslag.stl"), 1, 1);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/UR5ToolFlange.stl"), 1, 0);// flange
																				// body
																				// one
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Male.stl"), 1, 0);// flange
																		// male
																		// connector
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/pilxCP.stl"), 5, 9);// Red
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/pilyCP.stl"), 6, 9);// green
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/pilzCP.stl"), 7, 9);// blue

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/PrecisionMount.stl"), 1, 10);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/Dualmount.stl"), 1, 11);

		// Groups 12 to 15 get the translucent dummy gripper, its TCP axes and the two markers,
		// which reuse the pilzCP mesh.
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/dummy.stl"), 1, 12);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/pilxCP.stl"), 5, 13);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/pilyCP.stl"), 6, 13);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/pilzCP.stl"), 7, 13);

		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/pilzCP.stl"), 7, 14);
		loadMesh(Mount3D.class.getResource("/stl/rg2/stlCPl/pilzCP.stl"), 7, 15);

		// Add created mount/bracket to new Java3D
		addMount();

		// Add a white directional light
		addDirectionalLight(new Vector3f(-50.0f, -50.0f, -100.0f),
				new Color3f(1.0f, 1.0f, 1.0f));

		// JFrame throws IllegalComponentStateException if setUndecorated runs once the frame is
		// displayable, so it stays ahead of any showing; finalise() then makes the scene live.
		setUndecorated(true);
		setLocation(fetchControlBoxLayout().getMount3DInstallLocation());
		finalise();

	}

	@Override
	public void initForCalc(BracketType bracket, int bracketRotation, int masterRotation, int slaveRotation) {
		// Attaches the bracket groups for the type, resetting poses only if that group had no
		// parent, then applies the three rotations through setBracketGripperRotation() without
		// showing the window.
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

	private void detachAll() {
		// The gripper, frame, flange and finger-part groups stay; only the bracket groups and the
		// dummy TCP group are removed.
		BranchGroupDummy.detach();
		BranchGroupDual.detach();
		BranchGroupPrecision.detach();
		BranchGroupTCP.detach();
		BranchGroupBase.detach();
	}

	private void singleMount() {
		// Poses are reset only when the base group had no parent, so choosing the current bracket
		// again keeps the user's rotations.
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

	@Override
	public void singleMountReview() {
		// Attaches the single bracket, then places both TCPs and shows the window through
		// revive().
		singleMount();
		revive();
	}

	private void dualMount() {
		// Dual mode needs three groups under the root: the dual bracket, the dummy gripper and its
		// TCP; move() detects dual mode by the dual group's parent.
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

	private void precisionMount() {
		// While attached, the precision group also switches the bracket height and turn used by
		// every TCP calculation.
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

	@Override
	public void CustomMount() {
		// Unlike singleMount(), only the precision group is detached; dual, dummy and TCP groups
		// stay if present.
		BranchGroupPrecision.detach();
		if (BranchGroupBase.getParent() == null) {
			rootBranchGroup.addChild(BranchGroupBase);
			alignSMount();
		}
		revive();
	}

	@Override
	public void setRG_1(int value) {
		// Per-gripper rotations live in rgSettings, where exchange() and
		// setBracketGripperRotation() read and write them.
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

	@Override
	public String getRX() {
		// Four decimals, half-up rounding, default locale. A small negative value that rounds to
		// zero keeps its minus sign, so a result matching the formatting of −0.000001 is replaced
		// by the plain zero string.
		DecimalFormat df = new DecimalFormat("0.0000");
		df.setRoundingMode(RoundingMode.HALF_UP);
		if (df.format(RX).equals(df.format(-0.000001))) {
			return df.format(0L);
		}
		return df.format(RX);
	}

	@Override
	public String getRY() {
		DecimalFormat df = new DecimalFormat("0.0000");
		df.setRoundingMode(RoundingMode.HALF_UP);
		if (df.format(RY).equals(df.format(-0.000001))) {
			return df.format(0L);
		}
		return df.format(RY);
	}

	@Override
	public String getRZ() {
		DecimalFormat df = new DecimalFormat("0.0000");
		df.setRoundingMode(RoundingMode.HALF_UP);
		if (df.format(RZ).equals(df.format(-0.000001))) {
			return df.format(0L);
		}
		return df.format(RZ);
	}

	@Override
	public String getXx() {
		// As getRX() with one decimal: X = −0.04 matches the negative zero string and returns the
		// zero string, while −0.06 gives −0.1.
		DecimalFormat df = new DecimalFormat("0.0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		if (df.format(X).equals(df.format(-0.000001))) {
			return df.format(0L);
		}
		return df.format(X);
	}

	@Override
	public String getYy() {
		DecimalFormat df = new DecimalFormat("0.0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		if (df.format(Y).equals(df.format(-0.000001))) {
			return df.format(0L);
		}
		return df.format(Y);
	}

	@Override
	public String getZz() {
		DecimalFormat df = new DecimalFormat("0.0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		if (df.format(Z).equals(df.format(-0.000001))) {
			return df.format(0L);
		}
		return df.format(Z);
	}

	@Override
	public boolean isOn() {
		return isEnabled();
	}

	@Override
	public void end() {
		// The universe is unusable after cleanup; only initialize() builds a new one.
		simpleU.cleanup();
		dispose();

	}

	/*
	 * Use kill() to set the visibility of Frame to false
	 */
	@Override
	public void kill() {
		// The scene is kept, so a *Review method can show the window again through revive().
		setVisible(false);
		colorCount = 1;
	}

	/*
	 * Private revive() method to reset virtual TCP to position and set
	 * visibility of frame to true
	 */
	private void revive() {

		// Display graphics
		updateTCPForGripper(false, !gripperState.isSlaveSelected(), true);// <-------watch
																			// the
																			// order
		updateTCPForGripper(true, gripperState.isSlaveSelected(), true);// <-------watch
																		// the
																		// order
		adjustOffset();
		// Runs after adjustOffset() so the rebuilt boxes are placed with the offset it just read.
		updateFingerParts(transformRG);

		setVisible(true);

		isEnabled();
	}

	@Override
	public boolean enabled() {

		// Displayable means the frame has a native peer, from when it is first shown or packed
		// until dispose() in end().
		if (isDisplayable()) {
			return true;
		}
		return false;
	}

	@Override
	public void setRGSettings(IRGSettings rgSettings) {
		this.rgSettings = rgSettings;
	}

	/**
	 * Must be set before update3DThread() starts polling.
	 */
	public void setGripperListen(IGripperListen gripperListen) {
		this.gripperListen = gripperListen;
	}

	/**
	 * Must be set before initialize(), which reads the truss depth and finger length.
	 */
	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}

	/**
	 * Must be set before initialize(), whose setup reads the layout for the background colour.
	 */
	public void setControlBox(ControlBox controlBox) {
		this.controlBox = controlBox;
	}

}
