/*
 * Renders a 3D model of a two-finger gripper with Java 3D in an undecorated Swing window, and
 * moves its parts to match the gripper angle from the listener. Spring calls afterPropertiesSet
 * once the setters have run, and initial_setup then builds the canvas, universe, transform groups,
 * boxes and background. After that, run loads the STL meshes into per-part transform groups, sets
 * the 45-degree pose and capabilities, adds a light and makes the scene live through finalise.
 * Once the scene is live, change repositions the arms, trusses, covers, tips and offset markers
 * from the gripper model. sizeBlock and externalBlock show a box between or outside the fingers,
 * sized to the reported width, and offset and offset2 rebuild the translucent markers. Every
 * moving part starts from one shared base placement, transformRG, or from transformBo for the
 * boxes.
 */
package com.ur.urcap.onrobot.impl.animation.rg6;

import com.valrovio.model.GripperModel;
import com.valrovio.model.controlbox.ControlBox;
import com.valrovio.model.controlbox.layout.ControlBoxLayout;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.SceneBase;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.ur.urcap.onrobot.impl.animation.IWidthAnimation;
import com.ur.urcap.onrobot.impl.animation.stlreader.STLFileReader;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.swing.JFrame;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import obtaVex.IGripperListen;
import obtaVex.Offset;

import org.springframework.beans.factory.InitializingBean;

/**
 * External Width animation 
 */
public class WidthAnimation extends JFrame implements IWidthAnimation, InitializingBean{

	//rg6
	private final float fingerTipThickness = 4.2f;
	/**
	 * Z part of the shared base placement built in addGrip; it pushes the whole model away from
	 * the viewer placed by finalise.
	 */
	private final float zoom = -275.0f;
	/**
	 * X part of that same base placement, shifting the model sideways in the window.
	 */
	private final float rigthDisplace = 61.0f;
	
	private final long serialVersionUID = 1L;
    
	/**
	 * Holds the canvas, view and locale; it is created in initial_setup, and finalise hands it
	 * rootBranchGroup, which makes the scene live.
	 */
	private SimpleUniverse simpleU;
    /**
     * Root of everything drawn: background, light, part transform groups and the box and offset
     * branch groups.
     */
    private BranchGroup rootBranchGroup;
    private BranchGroup BranchGroupTg, BranchGroupFrame, BranchGroupBase, BranchGroupPrecision, BranchGroupURFlange, BranchGroupBo, BranchGroupOff;
    
    // the Transform3D 
    private TransformGroup tg;
    private TransformGroup URFlange;  
    private TransformGroup base;
    private TransformGroup precision;
    /**
     * arms1/arms2, truss1/truss2, cover1/cover2 and tip1/tip2 are mirrored pairs whose transforms
     * change rewrites on each update; loadMesh fills them with meshes by group code.
     */
    private TransformGroup arms1;
	private TransformGroup arms2;
	private TransformGroup truss1;
	private TransformGroup truss2;
    private TransformGroup cover1;
    private TransformGroup cover2;
	private TransformGroup tip1;
	private TransformGroup tip2;
	private TransformGroup frame;
	private TransformGroup bo;
	/**
	 * boxer is the box drawn between the fingers and the other two are drawn outside them; a
	 * hidden box is parked at (1000,1000,1000) rather than removed.
	 */
	private TransformGroup boxer, boxerExUp, boxerExLow;
	/**
	 * Carry the two translucent offset markers; offset or offset2 replace their children and
	 * change sets their transforms.
	 */
	private TransformGroup offU,offD;
	

	private Transform3D transform1 = new Transform3D();
	Transform3D transformFrame = new Transform3D();
	Transform3D transformCoFrame = new Transform3D();
	/**
	 * Base placement for all moving parts; change starts each part's transform from a fresh copy
	 * of it, so nothing accumulates between calls.
	 */
	private Transform3D transformRG = new Transform3D();
	/**
	 * Same placement as transformRG, used for the static base and flange groups.
	 */
	private Transform3D transformBase = new Transform3D();
	/**
	 * transformRG's placement pushed a further 157.5 along local z; this is where the width boxes
	 * start.
	 */
	private Transform3D transformBo = new Transform3D();
	/**
	 * Scratch copies of transformRG used by change before the offset-marker positions are
	 * appended.
	 */
	private Transform3D transformOffU = new Transform3D();
	private Transform3D transformOffD = new Transform3D();
	
	
	// Simply a count of the number of colours used.
	private int colorCount = 1;	
	        
    double X, Y, Z, RX, RY, RZ;  
   
    /**
     * Source of the live gripper angle and raw width; it must be set before change, sizeBlock or
     * externalBlock run.
     */
    private IGripperListen gripperListen;
    /**
     * Supplies the pivot positions, width and depth per angle and their 45-degree references,
     * which change and addGrip turn into part positions.
     */
    private GripperModel gripperModel;
    
    /**
     * Must be injected before afterPropertiesSet, because initial_setup reads the layout through
     * fetchControlBoxLayout.
     */
    private ControlBox controlBox;
    
    private ControlBoxLayout controlBoxLayout;
    
    /**
     * Reads the layout from controlBox once and caches it; the lock stops two first callers from
     * both fetching it. If controlBox was never set, the call throws a NullPointerException.
     */
    private synchronized ControlBoxLayout fetchControlBoxLayout() {
    	if (controlBoxLayout == null) {
    		controlBoxLayout = controlBox.getControlBoxLayout();
    	}
    	return controlBoxLayout;    	
    }


    public WidthAnimation() {
    	System.out.println("New Width Animation");
    }
     

    /** 
     * construction of window and configure - called at initialization
     */
	private void initial_setup() {
        // Initialise JFrame
        getContentPane().setLayout(new BorderLayout());
        
        // Create a Canvas3D using the preferred configuration
        GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();
        Canvas3D canvas3D = new Canvas3D(config);
        // The BorderLayout centre slot lets the canvas fill the whole frame, which run sizes to
        // 265 x 310.
        getContentPane().add("Center", canvas3D);
        
        //Create The Sample Universe
        simpleU = new SimpleUniverse(canvas3D);
        
        // create the associated branch group (BG)
        // this is what will be rendered
        rootBranchGroup = new BranchGroup();
        BranchGroupTg = new BranchGroup();
        BranchGroupFrame = new BranchGroup();
        BranchGroupBase = new BranchGroup();
        BranchGroupPrecision = new BranchGroup();
        BranchGroupURFlange = new BranchGroup();
        BranchGroupBo = new BranchGroup();
        BranchGroupOff = new BranchGroup();
      
        // initialise all the transform groups
        tg = new TransformGroup();
        arms1 = new TransformGroup();
    	arms2 = new TransformGroup();
    	truss1 = new TransformGroup();
    	truss2 = new TransformGroup();
    	cover1 = new TransformGroup();
    	cover2 = new TransformGroup();
    	tip1 = new TransformGroup();
    	tip2 = new TransformGroup();
    	frame = new TransformGroup();
    	base = new TransformGroup();
    	precision = new TransformGroup();
    	URFlange = new TransformGroup();
    	bo = new TransformGroup();
    	
    	boxer = new TransformGroup();
    	boxerExUp = new TransformGroup();
    	boxerExLow = new TransformGroup();
    	
    	offU = new TransformGroup();
    	offD = new TransformGroup();
    	// offU and offD get write capability here because change moves them after the scene is
    	// live; the other part groups get theirs in addGrip, also before finalise.
    	offU.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    	offU.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    	offD.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    	offD.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    	
    	// create the boxes and setup the background colour
    	block();
    	// The background colour comes from the control box layout, so controlBox must already be
    	// injected.
    	Color3f c = new Color3f(fetchControlBoxLayout().getBackgroundColor());
        Background background = new Background(c);
        
        // A Background only draws while the view lies inside its application bounds, here a
        // 1000-unit sphere around the origin.
        BoundingSphere sphere = new BoundingSphere(new Point3d(0,0,0),1000.0);
        background.setApplicationBounds(sphere);
        background.setCapability(Background.ALLOW_IMAGE_WRITE);
        rootBranchGroup.addChild(background);
    }
    

    private void addDirectionalLight(Vector3f direction, Color3f color) {
        
        // A default BoundingSphere is centred at the origin with radius 1; widening it to 1000
        // lets the light reach the model placed around z = -275.
        BoundingSphere bounds = new BoundingSphere();
        bounds.setRadius(1000.0);
        
        DirectionalLight lightD;
        lightD = new DirectionalLight(color, direction);
        lightD.setInfluencingBounds(bounds);
        
        // Called from run before finalise makes the root live.
        rootBranchGroup.addChild(lightD);
    }
    
    /**
     * Makes the scene live; from here on only properties whose capability bits were set earlier
     * can change, which is why block, addGrip and initial_setup grant them first. The back clip
     * distance of 1000 leaves room for the model placed about 275 units down negative z.
     */
    private void finalise(){
    	// Add the branch group to the universe
    	simpleU.addBranchGraph(rootBranchGroup);
    	
        // initial distance from rotate focal point
        simpleU.getViewingPlatform().setNominalViewingTransform();
        // clip distance from camera
        simpleU.getViewer().getView().setBackClipDistance(1000);
    }
    
    /**
     * Transformer - for converting from rotations in radians and displacement in milimetres
     * to quaternion based transformations
     * @param trans: Vector3f translation in x, y ,z
     * @param heading: x-axis rotation
     * @param altitude: y-axis rotation
     * @param bank: z-axis rotation 
     * @return Transform3D containing the combined transformation
     */
    private Transform3D Transform(Vector3f trans, float heading, float altitude, float bank){
    	// Builds a rotation quaternion from half-angle sines and cosines, then sets it together
    	// with the translation, so the result rotates first and then translates. Traced through
    	// the formulas, heading alone gives (0, sin, 0, cos), a turn about y; altitude alone gives
    	// a turn about z; bank alone gives a turn about x. Example: heading π/2 gives w = y ≈
    	// 0.7071, a 90-degree turn about y.
    	Transform3D tmp = new Transform3D();
    	
    	float c1 = (float) Math.cos(heading / 2.0f);
        float c2 = (float) Math.cos(altitude / 2.0f);
        float c3 = (float) Math.cos(bank / 2.0f);
        float s1 = (float) Math.sin(heading / 2.0f);
        float s2 = (float) Math.sin(altitude / 2.0f);
        float s3 = (float) Math.sin(bank / 2.0f);
        float w = c1 * c2 * c3 - s1 * s2 * s3;
        float x = s1 * s2 * c3 + c1 * c2 * s3;
        float y = s1 * c2 * c3 + c1 * s2 * s3;
        float z = c1 * s2 * c3 - s1 * c2 * s3;
        
        Quat4f rot = new Quat4f(x,y,z,w);
        rot.normalize();
        float scale = 1.0f;
        tmp.set(rot, trans, scale); 
        
        // Re-orthogonalises the rotation part against float rounding.
        tmp.normalize();

        return tmp;
    }
    
    // load an STL mesh, colour it and attach it to the transform group selected by group
    private void loadMesh(URL url, int color, int group){
    	// Any colour code other than 1 to 7 leaves the mesh black (0,0,0).
    	Color3f col = new Color3f(0.0f, 0.0f, 0.0f);
    	switch (color) {
    	case 1: // light grey
    		col.set(new Color3f(0.79607844f, 0.8117647f, 0.8235294f));
    		break;
    	case 2: // dark grey
    		col.set(new Color3f(0.22352941f, 0.22352941f, 0.22352941f));
    		break;
    	case 3:
    		col.set(new Color3f(0.87058824f, 0.56078434f, 0.2784314f));
    		break;
    	case 4:
    		col.set(new Color3f(0.39215687f, 0.40784314f, 0.41960785f));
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
    	// If a mesh cannot be read, the stack trace is printed and the part is left without that
    	// mesh; colorCount only advances after a successful build.
    	try {
    		STLFileReader reader = new STLFileReader(url);
    		Scene scene = ObjectMaker(reader, col);
    		colorCount++;
    		// Group codes: 1 base, 2 tg, 3/4 arms, 5/6 truss, 7/8 tips, 9 frame, 10 precision,
    		// 23/24 covers; any other code, such as 0, lands on URFlange.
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
    			frame.addChild(scene.getSceneGroup());
    		} else if (group == 10) {
    			precision.addChild(scene.getSceneGroup());
    		} else {
    			URFlange.addChild(scene.getSceneGroup());
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
    // build a scene from the facets read by the STL reader, using the given colour
    private Scene ObjectMaker(STLFileReader reader, Color3f col) throws InterruptedIOException, IOException {
    	// Reads facets one at a time from the reader into a single TriangleArray, three vertices
    	// per facet, and gives each vertex its facet normal, so the mesh shades flat.
    	SceneBase sceneBase = new SceneBase();
    	BranchGroup branchGroup = new BranchGroup();
    	// With one object, only numFacets[0] sizes the array and drives the loop.
    	int objectCount = 1;
    	int[] numFacets = reader.getNumOfFacets();
    	double[] normal = new double[3];
    	float[] normalF = new float[3];
    	double[][] vertices = new double[3][3];
    	for (int obj = 0; obj < objectCount; obj++) {
    		// Example: 1,000 facets give an array of 3,000 vertices.
    		TriangleArray triangles = new TriangleArray(3 * numFacets[obj], TriangleArray.COORDINATES | TriangleArray.NORMALS);
    		int vertexIndex = 0;
    		for (int facet = 0; facet < numFacets[obj]; facet++) {
    			boolean read = reader.getNextFacet(normal, vertices);
    			// A facet that fails to read does not advance vertexIndex, so the last slots of
    			// the array keep the values the array was created with.
    			if (read) {
    				normalF[0] = (float) normal[0];
    				normalF[1] = (float) normal[1];
    				normalF[2] = (float) normal[2];
    				for (int v = 0; v < 3; v++) {
    					triangles.setNormal(vertexIndex, normalF);
    					triangles.setCoordinate(vertexIndex, vertices[v]);
    					vertexIndex++;
    				}
    			}
    		}
    		Shape3D shape = new Shape3D(triangles);
    		Appearance app = new Appearance();
    		Material mat = new Material();
    		// The same colour for ambient, diffuse and specular gives an evenly tinted part.
    		mat.setAmbientColor(col);
    		mat.setDiffuseColor(col);
    		mat.setSpecularColor(col);
    		app.setMaterial(mat);
    		shape.setAppearance(app);
    		branchGroup.addChild(shape);
    		// With one shape, the only name registered is Unknown_0.
    		sceneBase.addNamedObject("Unknown_" + obj, shape);
    	}
    	sceneBase.setSceneGroup(branchGroup);
    	return sceneBase;
    }
    
    // move the internal box out of view
    private void moveInternalBlock(){

    	// Replaces the box's whole transform with a pure translation of 1000 on each axis; hiding
    	// by transform needs only the write capability granted in block.
    	Transform3D tmp = new Transform3D();
    	tmp.set(Transform(new Vector3f(1000.0f,1000.0f,1000.0f), 0.0f,0.0f,0.0f));
    	boxer.setTransform(tmp);
    }
    
    // move the external boxes out of view
    private void moveExternalBlock(){

    	Transform3D tmp = new Transform3D();
    	// Both outer boxes get the same parking translation, so they vanish together.
    	tmp.set(Transform(new Vector3f(1000.0f,1000.0f,1000.0f), 0.0f,0.0f,0.0f));
    	boxerExUp.setTransform(tmp);
    	boxerExLow.setTransform(tmp);
    }
    
    @Override
    public void moveBlock(){
    	// Hides both the inner box and the outer boxes.
    	moveInternalBlock();
    	moveExternalBlock();
    }
    
    // internal box - scaled to represent the gripper width
    @Override
    public void sizeBlock(){
    	// Starts from transformBo, stretches the 110-unit box along local x to the gap between the
    	// fingers and lowers it to the tip depth.
    	Transform3D tmp = new Transform3D();
    	float angle = (float) gripperListen.getGripperAngle();
    	
    	double value = gripperListen.getRawGripperWidth(angle); 
    	float depth = gripperModel.angleToDepth(angle) - gripperModel.getDepth45degRef();

    	// calculate the scale factor to move the box dependant on the distance apart
    	double scale_value =( value -Offset.get() *2) / gripperModel.getFullWidth();

    	tmp.set(transformBo);
    	
    	// scale the box in the x direction
    	tmp.setScale(new Vector3d(scale_value,1.0,1.0));
    	// Moves along local z by the tip depth relative to its 45-degree reference, plus 5.
    	tmp.mul(Transform(new Vector3f(0.0f,0.0f,-depth+5), 0.0f,0.0f,0.0f));
    	
    	// and set the box	
    	boxer.setTransform(tmp);
    	// Only one kind of box shows at a time, so showing the inner box parks the outer ones.
    	moveExternalBlock();
    }
    

    
    // create the internal and external boxes
    private void block(){
    		
    		// Three identical boxes, 110 x 20 x 30 since Box takes half-extents, share one
    		// appearance; sizeBlock scales the inner one and externalBlock moves the outer ones.
    		Color3f col = new Color3f(0.6666667f, 0.7647059f, 0.5764706f); 
    		
    		Appearance app = new Appearance();
    		Material mat = new Material();
    		mat.setDiffuseColor(col);
    		app.setMaterial(mat);
    		app.setMaterial(mat);
    		
    		Box box = new Box(55f, 10f, 15f, app);
    		Box boxExUp = new Box(55f, 10f, 15f, app);
    		Box boxExLow = new Box(55f, 10f, 15f, app);   		
    		
    		boxer.addChild(box);
    		// Transform read and write must be granted before finalise makes the scene live;
    		// otherwise later setTransform calls from sizeBlock, externalBlock and the move
    		// methods throw CapabilityNotSetException.
    		boxer.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    		boxer.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			
			boxerExUp.addChild(boxExUp);
			boxerExUp.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			boxerExUp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			
			boxerExLow.addChild(boxExLow);
			boxerExLow.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			boxerExLow.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
   }
	
    // external boxes - placed outside the fingers to represent the gripper width
    @Override
    public void externalBlock(){
    	Transform3D tmp = new Transform3D();
    	float angle = (float) gripperListen.getGripperAngle();
    	
    	double value = gripperListen.getRawGripperWidth(angle); 
    	float depth = gripperModel.angleToDepth(angle) - gripperModel.getDepth45degRef();

    	double scale_value = 1;

    	tmp.set(transformBo);
    	// The outer boxes keep their full 110-unit length; only their position follows the width.
    	tmp.setScale(new Vector3d(1.0,1.0,1.0));
    	// Each outer box centre sits at half of (110 + gap) from the middle, so with a 110-wide
    	// box its inner face lands at exactly half the gap. Example: width 100 and Offset 5 give a
    	// gap of 90, a centre at ±100 and a box spanning 45 to 155.
    	tmp.mul(Transform(new Vector3f((float)((110+value-Offset.get()*2)*scale_value) /2,0.0f,-depth+5), 0.0f,0.0f,0.0f));
    	boxerExLow.setTransform(tmp);
    	
    	
    	tmp.set(transformBo);
    	tmp.setScale(new Vector3d(1.0,1.0,1.0));
    	tmp.mul(Transform(new Vector3f((float)(-(110+value-Offset.get()*2)*scale_value) /2,0.0f,-depth+5), 0.0f,0.0f,0.0f));
    	boxerExUp.setTransform(tmp);
    	
    	// and hide the internal box	
    	moveInternalBlock();
    }
    
    // sets the transforms of all the gripper parts for the current gripper angle
    @Override
    public void change (){

    	// Recomputes every moving part from the current angle, each starting from a fresh copy of
    	// transformRG.
    	Transform3D tmp = new Transform3D();
    	
		float angle = (float) gripperListen.getGripperAngle();	
		// Tip offsets are taken relative to the model's 45-degree references, matching the pose
		// addGrip builds at 45 degrees.
		float halfWidth = gripperModel.angleToWidth(angle) / 2.0f
				- gripperModel.getHalfWidth45degRef();
		float depth = gripperModel.angleToDepth(angle) - gripperModel.getDepth45degRef();
		// Rotations are also relative to 45 degrees: an angle of 60 degrees turns arms1 by +15
		// degrees and its mirror by -15.
		angle = angle - (float) Math.toRadians(45.0);
		
		tmp.set(transformRG);
		// Translates to the pivot first and then rotates, so the arm turns about its pivot; each
		// mul appends its step in the frame already moved.
		tmp.mul(Transform(new Vector3f(gripperModel.getMomentHalfWidth(), 0.0f, gripperModel.getMomentInnerDepth()), 0.0f,0.0f,0.0f));
		tmp.mul(Transform(new Vector3f(0.0f,0.0f,0.0f), angle ,0.0f,0.0f));
		arms1.setTransform(tmp); 
		
		tmp.set(transformRG);
		// Mirror image: the pivot is at negative x and the turn is reversed.
		tmp.mul(Transform(new Vector3f(-gripperModel.getMomentHalfWidth(), 0.0f, gripperModel.getMomentInnerDepth()), 0.0f,0.0f,0.0f));
		tmp.mul(Transform(new Vector3f(0.0f,0.0f,0.0f), -angle ,0.0f,0.0f));
		arms2.setTransform(tmp); 
		
		tmp.set(transformRG);
		// Each truss turns with the same sign as the arm on its side: truss1 and arms2 both sit at
		// negative x and take -angle.
		tmp.mul(Transform(new Vector3f(-gripperModel.getTrussHalfWidth(), 0.0f, gripperModel.getTrussDepth()), 0.0f, 0.0f, 0.0f));
		tmp.mul(Transform(new Vector3f(0.0f,0.0f,0.0f), -angle ,0.0f,0.0f));		
		truss1.setTransform(tmp);
		
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(gripperModel.getTrussHalfWidth(), 0.0f, gripperModel.getTrussDepth()), 0.0f, 0.0f, 0.0f));
		tmp.mul(Transform(new Vector3f(0.0f,0.0f,0.0f), angle ,0.0f,0.0f));		
		truss2.setTransform(tmp);
		
		tmp.set(transformRG);
		// Tips are only translated, never rotated, so the fingertips stay parallel as they open
		// and close.
		tmp.mul(Transform(new Vector3f(halfWidth, 0.0f, -depth), 0.0f, 0.0f, 0.0f));
		tip1.setTransform(tmp);
		
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(-halfWidth, 0.0f, -depth), 0.0f, 0.0f, 0.0f));
		tip2.setTransform(tmp);
		
		tmp.set(transformRG);
		// Each cover sits halfway between the arm pivot and the truss pivot on its side and turns
		// with that side's angle.
		tmp.mul(Transform(new Vector3f((gripperModel.getMomentHalfWidth() + gripperModel.getTrussHalfWidth()) / 2, 0f, (gripperModel.getMomentInnerDepth() + gripperModel.getTrussDepth()) / 2), angle, 0.0f, 0.0f));
		cover1.setTransform(tmp);
		
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f((-gripperModel.getMomentHalfWidth() - gripperModel.getTrussHalfWidth()) / 2, 0f, (gripperModel.getMomentInnerDepth() + gripperModel.getTrussDepth()) / 2), -angle, 0.0f, 0.0f));
		cover2.setTransform(tmp);
		
		// The marker shift comes from half the global Offset: 4.2, the fingertip thickness, is
		// subtracted from a non-negative half, a negative half is used as is, and then 1 is added.
		// Example: Offset 10 gives 5 - 4.2 + 1 = 1.8, and Offset -6 gives -3 + 1 = -2.
		float offset = (float) Offset.get()/2;
		float displace = 4.2f;
		if(offset<0)
			displace = offset;
		else 
			displace = offset-displace;
		displace = displace+1;

		// transformOffU and transformOffD are refreshed to transformRG and applied, then the
		// positioned transforms below replace them.
		tmp.set(transformRG);
		transformOffU.set(tmp);
		offU.setTransform(transformOffU);
		tmp.set(transformRG);
		transformOffD.set(tmp);
		offD.setTransform(transformOffD);
		
		tmp.set(transformOffU);
		// Places the upper marker at the absolute tip half-width, the relative half-width plus the
		// 45-degree reference, less the shift, at the tip depth corrected by the TCP depth
		// reference.
		tmp.mul(Transform(new Vector3f(halfWidth+gripperModel.getHalfWidth45degRef()-displace, 0.0f, -depth+gripperModel.getTCPDepthRef()), 0f, 0.0f, 0.0f));
		offU.setTransform(tmp);	
		
		tmp.set(transformOffD);
		// Mirror of the upper marker on the negative-x side.
		tmp.mul(Transform(new Vector3f(-halfWidth-gripperModel.getHalfWidth45degRef()+displace, 0.0f, -depth+gripperModel.getTCPDepthRef()), 0f, 0.0f, 0.0f));
		offD.setTransform(tmp);	
   }
    
    // sets up the gripper parts and builds the scene graph
    private void addGrip(){
    	// Builds the initial pose, sets capabilities and assembles the scene graph; it has to run
    	// before finalise, since capabilities cannot be set on live nodes.
    	transform1 = new Transform3D();
    	transformRG = new Transform3D();
    	transformBase = new Transform3D();
    	transformBo = new Transform3D();
    	transformOffU = new Transform3D();
    	transformOffD = new Transform3D();
    	
    	//general positioning (x - back front  y - right, left   z - up down)
       	transform1.set(Transform(new Vector3f(rigthDisplace,0.0f,zoom), 0.0f,0.0f, (float) Math.PI/2));
    	transformRG.set(Transform(new Vector3f(rigthDisplace,0.0f,zoom), 0.0f,0.0f, (float) Math.PI/2));
    	transformBase.set(Transform(new Vector3f(rigthDisplace,0.0f,zoom), 0.0f,0.0f, (float) Math.PI/2));
    	transformBo.set(Transform(new Vector3f(rigthDisplace,0.0f,zoom), 0.0f,0.0f, (float) Math.PI/2));
    	
    	// Then moves 100 along the new x and turns -π/2 by heading, which is about y.
    	transform1.mul(Transform(new Vector3f(100,0.0f,0.0f), -(float) Math.PI / 2, 0.0f ,0.0f));
    	transformRG.mul(Transform(new Vector3f(100,0.0f,0.0f), -(float) Math.PI / 2, 0.0f ,0.0f));
    	transformBase.mul(Transform(new Vector3f(100,0.0f,0.0f), -(float) Math.PI / 2, 0.0f ,0.0f));
    	transformBo.mul(Transform(new Vector3f(100,0.0f,0.0f), -(float) Math.PI / 2, 0.0f ,0.0f));
    	// Only transformBo goes the further 157.5 along its local z.
    	transformBo.mul(Transform(new Vector3f(0.0f,0.0f,157.5f), 0.0f, 0.0f, 0.0f));
    	
    	// set the spindle and the sections
    	Transform3D tmp = new Transform3D();
    	
		// The start pose is 45 degrees, which after the subtraction below is a zero turn, so the
		// arms and trusses sit unrotated at their pivots.
		float angle = (float) Math.toRadians(45.0);	
		float halfWidth = gripperModel.angleToWidth(angle) / 2.0f
				- gripperModel.getHalfWidth45degRef();
		float depth = gripperModel.angleToDepth(angle) - gripperModel.getDepth45degRef();
		// Relative to the 45-degree pose, as in change().
		angle = angle - (float) Math.toRadians(45.0);
		
		tmp.set(transformRG);
		// The arm pivots use a fixed ±17 along x here; change uses getMomentHalfWidth, so the
		// first change call places them from the model.
		tmp.mul(Transform(new Vector3f(17, 0.0f, gripperModel.getMomentInnerDepth()), 0.0f,0.0f,0.0f));
		tmp.mul(Transform(new Vector3f(0.0f,0.0f,0.0f), angle ,0.0f,0.0f));
		arms1.setTransform(tmp); 
		
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(-17, 0.0f, gripperModel.getMomentInnerDepth()), 0.0f,0.0f,0.0f));
		tmp.mul(Transform(new Vector3f(0.0f,0.0f,0.0f), -angle ,0.0f,0.0f));
		arms2.setTransform(tmp); 
		
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(-gripperModel.getTrussHalfWidth(), 0.0f, gripperModel.getTrussDepth()), 0.0f, 0.0f, 0.0f));
		tmp.mul(Transform(new Vector3f(0.0f,0.0f,0.0f), -angle ,0.0f,0.0f));		
		truss1.setTransform(tmp);
		
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(gripperModel.getTrussHalfWidth(), 0.0f, gripperModel.getTrussDepth()), 0.0f, 0.0f, 0.0f));
		tmp.mul(Transform(new Vector3f(0.0f,0.0f,0.0f), angle ,0.0f,0.0f));		
		truss2.setTransform(tmp);
		
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(halfWidth, 0.0f, -depth), 0.0f, 0.0f, 0.0f));
		tip1.setTransform(tmp);
		
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(-halfWidth, 0.0f, -depth), 0.0f, 0.0f, 0.0f));
		tip2.setTransform(tmp);
       
        // add in the objects to the transform group
    	tg.setTransform(transformRG);
    	
    	// arm bases
    	base.setTransform(transformBase);
    	// UR Flange
    	URFlange.setTransform(transformBase);
    	
    	// The child read, write and extend capabilities let offset and offset2 add BranchGroupOff
    	// back to the root while the scene is live.
    	rootBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        rootBranchGroup.setCapability (Group.ALLOW_CHILDREN_READ);
        rootBranchGroup.setCapability (Group.ALLOW_CHILDREN_WRITE);
        rootBranchGroup.setCapability (Group.ALLOW_CHILDREN_EXTEND);
        
        // set the capabilities
        tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        tg.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        tg.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        arms1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        arms1.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        arms1.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        arms2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        arms2.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        arms2.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        truss1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        truss1.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        truss1.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        truss2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        truss2.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        truss2.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        cover1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        cover1.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        cover1.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        cover2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        cover2.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        cover2.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        tip1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        tip1.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        tip1.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        tip2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        tip2.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        tip2.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        base.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        base.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        base.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        
        bo.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        bo.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        bo.setCapability (TransformGroup.ALLOW_TRANSFORM_READ);
        bo.setCapability(Group.ALLOW_CHILDREN_READ);
        bo.setCapability(Group.ALLOW_CHILDREN_WRITE);
        bo.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        
        
        BranchGroupBo.setCapability(BranchGroup.ALLOW_DETACH);
        BranchGroupBo.setCapability(Group.ALLOW_CHILDREN_READ);
        BranchGroupBo.setCapability(Group.ALLOW_CHILDREN_WRITE);
        BranchGroupBo.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        
        // ALLOW_DETACH lets offset and offset2 take this group out of the live scene, rebuild the
        // markers and add it back.
        BranchGroupOff.setCapability(BranchGroup.ALLOW_DETACH);
        BranchGroupOff.setCapability(Group.ALLOW_CHILDREN_READ);
        BranchGroupOff.setCapability(Group.ALLOW_CHILDREN_WRITE);
        BranchGroupOff.setCapability(Group.ALLOW_CHILDREN_EXTEND);

        //build the hierarchy
        rootBranchGroup.addChild(tg);       
        // Each part group hangs directly under the root and carries its full placement from
        // transformRG or transformBase instead of inheriting one.
        rootBranchGroup.addChild(arms1);
        rootBranchGroup.addChild(arms2);        
        rootBranchGroup.addChild(truss1);
        rootBranchGroup.addChild(truss2);
        rootBranchGroup.addChild(cover1);
        rootBranchGroup.addChild(cover2);
        rootBranchGroup.addChild(tip1);
        rootBranchGroup.addChild(tip2);
        rootBranchGroup.addChild(base);
        rootBranchGroup.addChild(URFlange);
        rootBranchGroup.addChild(BranchGroupBo);
        rootBranchGroup.addChild(BranchGroupOff);
        
        // Add the inner and outer boxes
        BranchGroupBo.addChild(boxer);
        // The three width boxes share their own branch group under the root.
        BranchGroupBo.addChild(boxerExUp);
        BranchGroupBo.addChild(boxerExLow);
        
        BranchGroupOff.addChild(offU);
        BranchGroupOff.addChild(offD);       
    }
    
    
    
    @Override
	public void run(){
    	
    	// Builds the scene on a hidden frame: first the meshes, since loadMesh adds children to
    	// the part groups, which is allowed only before the scene is live; then boxes, pose and
    	// light, with finalise last.
    	setVisible(false);
    	setSize(265,310);
    	
    	// load the stl files
    	
    	// rg6
    	// Tools - tip
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/light/RG6_finger_cut_L.stl"), 1, 7);    
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/light/RG6_finger_cut_R.stl"), 1, 8);
    	
    	// Tools - base   	
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/glidebs3.stl"), 3, 3);
    	// The base linkage meshes use colour code 3; their group codes put them on the arm and
    	// truss groups, so they move with those parts.
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/glidebs4.stl"), 3, 6);
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/glidebs1.stl"), 3, 5);
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/glidebs2.stl"), 3, 4);

    	// Tools - upper body light grey - 1
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/light/RG6_top_ligth.stl"), 1, 2);    
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/light/RG6_moment_cut_L.stl"), 1, 3);
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/light/RG6_moment_cut_R.stl"), 1, 4);  	
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/light/RG6_truss_cut_L.stl"), 1, 6);  	
    	loadMesh(WidthAnimation.class.getResource("/stl/rg6/stlCPAxis/light/RG6_truss_cut_R.stl"), 1, 5);
    	
    	// Tools - upper body light ss - 2
    	loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_MomentL.stl"), 2, 4);
    	loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_MomentR.stl"), 2, 3);
    	loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_TrussL.stl"), 2, 5);
    	loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_TrussR.stl"), 2, 6);
    	loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_CoverLFront.stl"), 2, 23);
		loadMesh(Mount3D.class.getResource("/stl/rg6/stlCPAxis/light/SS/RG6_SS_CoverRFront.stl"), 2, 24);

    	block();

		// setup the gripper
		addGrip();

	    // Create a light and add to the scene graph.
    	addDirectionalLight(new Vector3f(-50.0f,-50.0f,-100.0f), new Color3f(1.0f,1.0f,1.0f));
    	
    	// setUndecorated only works while the frame is not yet displayable, so it has to come
    	// before the window is first shown by reviveGrip.
    	setUndecorated(true);
    	// The window position comes from the control box layout.
    	Point p = fetchControlBoxLayout().getWidthAnimationLocation();
		setLocation(p);
		

        // final view setup
		finalise();
		
	}
	
    
    // offsets
    @Override
    public void offset(float offset){
    	// Detaches the live marker group so its children can be replaced; offU and offD have no
    	// child-write capability and can only be changed while detached.
    	BranchGroupOff.detach();
       	
       	//Draw Up shape
		float offA = fingerTipThickness;
		float hel = 10.0f;
		float wid = 20.0f;
		// Half-extent of the box along x: a negative offset gives half its magnitude, and any
		// other offset gives the fingertip thickness plus half the offset. Example: offset 6 gives
		// 7.2, a box 14.4 wide; offset -6 gives 3.
		if(offset<0)
			offA = -offset/2;
		else 
			offA = offA+offset/2;

		offU.removeAllChildren();
		offD.removeAllChildren();

		float op = 0.7f;

		Color3f col = new Color3f(0.0f, 0.0f, 0.0f);
		Appearance ap = new Appearance();
		Material ma = new Material();

		ma.setDiffuseColor(col);
		ap.setMaterial(ma);	

		// A transparency of 0.7 makes the black markers translucent.
		TransparencyAttributes ta = new TransparencyAttributes(TransparencyAttributes.FASTEST, op);
		ap.setTransparencyAttributes(ta);
	
		offU.addChild(new Box(offA, hel, wid, ap));
		offD.addChild(new Box(offA, hel, wid, ap));
		
		// Adding the group back makes the new markers live again.
		rootBranchGroup.addChild(BranchGroupOff);

     }
    
    public void offset2(float offset){
    	// Same detach, rebuild and reattach cycle as offset, but each marker is a prism built from
    	// points, one grown toward -y by the offset and one toward +y.
    	BranchGroupOff.detach();
        
    	Point3f ptsUp[];
		Point3f ptsDown[];		
		
		// Example, offset 4: ptsUp spans y from -7.5 to 3.5 and ptsDown from -3.5 to 7.5.
		ptsUp =  points(offset,0);
		
		ptsDown = points(0,offset);
		
	    // Six faces of four vertices each, one contour per face, to match the 24 points that
	    // points returns.
	    int stripCountArrayUp[] = new int[6];
	    stripCountArrayUp[0]=4;
	    stripCountArrayUp[1]=4;
	    stripCountArrayUp[2]=4;
	    stripCountArrayUp[3]=4;
	    stripCountArrayUp[4]=4;
	    stripCountArrayUp[5]=4;
	    
	    int contourCountArrayUp[] = new int[6];
	    contourCountArrayUp[0]=1;
	    contourCountArrayUp[1]=1;
	    contourCountArrayUp[2]=1;
	    contourCountArrayUp[3]=1;
	    contourCountArrayUp[4]=1;
	    contourCountArrayUp[5]=1;
	    
		GeometryInfo up = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
		GeometryInfo down = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
	    
	    up.setCoordinates(ptsUp);
	    up.setStripCounts(stripCountArrayUp);
	    up.setContourCounts(contourCountArrayUp);
		
		down.setCoordinates(ptsDown);
	    down.setStripCounts(stripCountArrayUp);
	    down.setContourCounts(contourCountArrayUp);
	    
	    // Normals are generated from the polygons so the material is lit.
	    NormalGenerator ng = new NormalGenerator();
	    ng.generateNormals(up);
	    ng.generateNormals(down);
	    
	    Color3f diffuse = new Color3f(0.0f, 0.0f, 0.0f);
		Appearance app = new Appearance();
		Material mat = new Material();
		mat.setDiffuseColor(diffuse);
		app.setMaterial(mat);	
		TransparencyAttributes ta = new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.7f);
		app.setTransparencyAttributes(ta);
		
		Shape3D shapeUp = new Shape3D(up.getGeometryArray(), app);
		Shape3D shapeDown = new Shape3D(down.getGeometryArray(), app);
		offU.removeAllChildren();
		offD.removeAllChildren();
		// A negative offset swaps the shapes. Example: offset -4 gives ptsUp spanning y from -4 to
		// 0 and ptsDown from 0 to 4, so offU takes the 0 to 4 shape.
		if (offset<0){
			offU.addChild(shapeDown);
			offD.addChild(shapeUp);
		}else{
			offU.addChild(shapeUp);
			offD.addChild(shapeDown);
		}
		
		rootBranchGroup.addChild(BranchGroupOff);
	}
    
    /**
     * Returns the eight corners of a box 30 wide, 7 plus the offsets high and 12.6 deep, as six
     * quads in a fixed order; offsetUp extends the -y side and offsetDown the +y side.
     */
    private Point3f[] points(float offsetUp, float offsetDown){

		float x = 15.0f;
		float y = 3.5f;
		float z = 6.3f;
		
		// With any negative offset, the half-height drops to 0 and both offsets are negated, so
		// the box grows from y = 0 by the offset's size alone.
		if (offsetUp < 0 || offsetDown < 0){
			y = 0;
			offsetUp = -offsetUp;
			offsetDown = -offsetDown;
		}
		    //		A
	    //	E		D
	   // F			C
	   // 	H		B
	   //		G
	   
	    
		Point3f A = new Point3f(x, y+offsetDown, z);
		Point3f B = new Point3f(-x, y+offsetDown, z);
		Point3f C = new Point3f(-x, -y-offsetUp, z);
		Point3f D = new Point3f(x, -y-offsetUp, z);
		Point3f E = new Point3f(x, y+offsetDown, -z);
		Point3f F = new Point3f(x, -y-offsetUp, -z);
		Point3f G = new Point3f(-x, -y-offsetUp, -z);
		Point3f H = new Point3f(-x, y+offsetDown, -z);
		// Each run of four points is one face; offset2's strip counts of 4 depend on exactly this
		// layout.
		Point3f pts[] = new Point3f[24];

		pts[0] = G;
		pts[1] = C;
		pts[2] = B;
		pts[3] = H;
		
		pts[4] = F;
		pts[5] = E;
		pts[6] = A;
		pts[7] = D;
		
		pts[8] = C;
		pts[9] = D;
		pts[10] = A;
		pts[11] = B;
		
		pts[12] = B;
		pts[13] = A;
		pts[14] = E;
		pts[15] = H;
		
		pts[16] = C;
		pts[17] = G;
		pts[18] = F;
		pts[19] = D;
		
		pts[20] = H;
		pts[21] = E;
		pts[22] = F;
		pts[23] = G;
		
		return pts;
		
	}
    
	/**
	 * hides the gripper window and resets the colour count
	 */
	@Override
	public void killGrip(){
        // colorCount goes back to 1, while the frame and scene stay built, so reviveGrip can show
        // them again.
        setVisible(false);
        colorCount = 1;
	}
	
	/**
	 * shows the gripper window
	 */
	@Override
	public void reviveGrip(){
        setVisible(true);
	}

	public void setGripperListen(IGripperListen gripperListen) {
		this.gripperListen = gripperListen;
	}
	
	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}

	public void setControlBox(ControlBox controlBox) {
		this.controlBox = controlBox;
	}	

	/**
	 * Runs once the container has set the bean's properties, so controlBox is available to
	 * initial_setup; run still has to be called afterwards to load the model and make it live.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		initial_setup();		
	}
	
}
