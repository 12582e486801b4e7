/*
 * Renders a gripper model in an undecorated Swing window with Java 3D and moves its parts to
 * follow the angle reported by a gripper listener. Spring injects the listener, the gripper model
 * and the control box through the setters. It then calls afterPropertiesSet, which builds the
 * canvas, universe, background and mouse behaviors. run() must follow: it loads the STL meshes,
 * wires the transform groups under the root and makes the scene live. After that, change() poses
 * the arms, trusses, tips and offset borders. sizeBlock(), externalBlock() and moveBlock() place a
 * colored block between the fingers, place a pair outside them, or park all three, and offset()
 * rebuilds the transparent border shapes.
 */
package com.ur.urcap.onrobot.impl.animation.rg2;

import com.valrovio.model.GripperModel;
import com.valrovio.model.controlbox.ControlBox;
import com.valrovio.model.controlbox.layout.ControlBoxLayout;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.SceneBase;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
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
 * Keeps every scene node in a field so the IWidthAnimation callbacks can rewrite transforms after
 * the graph is live. Each transform written after finalise() needs its capability bits set before
 * that point.
 */
public class WidthAnimation extends JFrame implements IWidthAnimation, InitializingBean {
	
    private final long serialVersionUID = 1L;

    private SimpleUniverse simpleU;

    private BranchGroup rootBranchGroup; 
	private BranchGroup BranchGroupTg;
	private BranchGroup BranchGroupFrame;
	private BranchGroup BranchGroupBase;
	private BranchGroup BranchGroupPrecision;
	private BranchGroup BranchGroupURFlange;
	private BranchGroup BranchGroupBo;
	private BranchGroup BranchGroupOff;

	/**
	 * Part groups: loadMesh() fills them by group number, addGrip() gives them their first pose,
	 * and change() rewrites the moving ones.
	 */
	private TransformGroup tg;
	private TransformGroup URFlange;
	private TransformGroup base;
	private TransformGroup precision;
	private TransformGroup arms1;
	private TransformGroup arms2;
	private TransformGroup truss1;
	private TransformGroup truss2;
	private TransformGroup tip1;
	private TransformGroup tip2;
	private TransformGroup frame;
	private TransformGroup bo;	// box
	private TransformGroup boxer;
	private TransformGroup boxerExUp; 
	private TransformGroup boxerExLow;
	private TransformGroup offU;
	private TransformGroup offD;


	/**
	 * Base poses computed in addGrip(). The callbacks copy them into a temporary transform before
	 * multiplying local offsets onto it, so the stored poses stay the same from call to call.
	 */
	private Transform3D transform1 = new Transform3D();
	Transform3D transformFrame = new Transform3D();
	Transform3D transformCoFrame = new Transform3D();
	private Transform3D transformRG = new Transform3D();
	private Transform3D transformBase = new Transform3D();
	private Transform3D transformBo = new Transform3D();
	/**
	 * Set by offset(); until offset() runs they remain identity, and change() builds the border
	 * poses on top of them.
	 */
	private Transform3D transformOffU = new Transform3D();
	private Transform3D transformOffD = new Transform3D();

	private int colorCount = 1;
	
	
	double X;
	double Y;
	double Z;
	double RX;
	double RY;
	double RZ;

	private IGripperListen gripperListen;
	private GripperModel gripperModel;
	private ControlBox controlBox;
    private ControlBoxLayout controlBoxLayout;


    /**
     * Fetches the layout from the control box on first use and caches it; synchronized so
     * concurrent first calls share a single lookup. setControlBox() must have been called first,
     * and a null result is fetched again on the next call.
     */
    private synchronized ControlBoxLayout fetchControlBoxLayout() {
        if (controlBoxLayout == null) {
            controlBoxLayout = controlBox.getControlBoxLayout();
        }

        return controlBoxLayout;
    }



	//Constructor
	public WidthAnimation() 
    {
		System.out.println("New Width Animation");
	}

	// Sets up the scene graph and user interaction
	private void initial_setup() 
    {
	
        GraphicsConfiguration config;
        Canvas3D c3D;
        // The canvas fills the BorderLayout center, so the window size set in run() is the
        // rendered area.
        getContentPane().setLayout(new BorderLayout());
        config = SimpleUniverse.getPreferredConfiguration();
        c3D = new Canvas3D(config);
        getContentPane().add("Center", c3D);

		simpleU = new SimpleUniverse(c3D);	// Create universe

		// Create the root of the branch graph
		rootBranchGroup = new BranchGroup();
		BranchGroupTg = new BranchGroup();
		BranchGroupFrame = new BranchGroup();
		BranchGroupBase = new BranchGroup();
		BranchGroupPrecision = new BranchGroup();
		BranchGroupURFlange = new BranchGroup();
		BranchGroupBo = new BranchGroup();
		BranchGroupOff = new BranchGroup();

		tg = new TransformGroup();
		arms1 = new TransformGroup();
		arms2 = new TransformGroup();
		truss1 = new TransformGroup();
		truss2 = new TransformGroup();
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

		// change() and the mouse behaviors write these transforms after the graph is live, which
		// Java 3D only allows if the capabilities are set beforehand.
		offU.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		offU.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		offD.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		offD.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);


		// Needs boxer, boxerExUp and boxerExLow, so it must come after the groups are created
		// above.
		block();

        /// Assign (global) attribute
        Color3f c = new Color3f(fetchControlBoxLayout().getBackgroundColor());
        Background background = new Background(c);

		// The background applies only while the view is inside this sphere of radius 1000 around
		// the origin.
		BoundingSphere sphere = new BoundingSphere
		(new Point3d(0.0,0.0,0.0), 1000.0);
		background.setApplicationBounds(sphere);

		background.setCapability(Background.ALLOW_IMAGE_WRITE);
		rootBranchGroup.addChild(background);

		// Let the user rotate offU
		MouseRotate myMouseRotate = new MouseRotate();
		// All three mouse behaviors act on offU only. change() overwrites offU's transform on
		// every call, so a user drag lasts only until the next change().
		myMouseRotate.setTransformGroup(offU); 
		// A default BoundingSphere is centered at the origin with radius 1, which limits where
		// these behaviors are scheduled.
		myMouseRotate.setSchedulingBounds(new BoundingSphere()); 
		rootBranchGroup.addChild(myMouseRotate);

		// Let the user move offU
		MouseTranslate myMouseTranslate = new MouseTranslate();
		myMouseTranslate.setTransformGroup(offU); 
		myMouseTranslate.setSchedulingBounds(new BoundingSphere()); 
		rootBranchGroup.addChild(myMouseTranslate);

		// Let the user zoom offU
		MouseZoom myMouseZoom = new MouseZoom();
		myMouseZoom.setTransformGroup(offU); 
		myMouseZoom.setSchedulingBounds(new BoundingSphere()); 
		rootBranchGroup.addChild(myMouseZoom);


	}	

	// Setup the directional lights
	private void addDirectionalLight(Vector3f direction, Color3f color) {
		// Lights only affect shapes inside their influencing bounds, so the radius is widened to
		// 1000 to cover the model, which sits hundreds of units from the origin.
		BoundingSphere bounds = new BoundingSphere();
		bounds.setRadius(1000);
		DirectionalLight lightD = new DirectionalLight(color, direction);
		lightD.setInfluencingBounds(bounds);
		rootBranchGroup.addChild(lightD);
	}

	// This add the scene to the scene graph
	private void finalise()
    {	
		//addBranchGraph add a new sub scenegraph to the Locale (VirtualUniverse).
		simpleU.addBranchGraph(rootBranchGroup);
		
		// The BackClipDistance has to be set according to the scene (unit meter)
		simpleU.getViewingPlatform().setNominalViewingTransform();
		// The model coordinates reach hundreds of units (for example -175 along z), so a back clip
		// of 1000 keeps the parts from being clipped away.
		simpleU.getViewer().getView().setBackClipDistance(1000);
	}

	// Calculate the transform from a translation and a rotation (heading, altitude, bank)
	private Transform3D Transform(Vector3f trans, float heading, float altitude, float bank ) 
	{
		// Builds a unit quaternion from heading, altitude and bank and combines it with the
		// translation at scale 1. With only a heading h, the terms reduce to w = cos(h/2) and y =
		// sin(h/2), a rotation about Y; bank alone rotates about X, and altitude alone rotates
		// about Z. For example, heading π/2 gives w = y ≈ 0.7071.
		Transform3D tmp = new Transform3D();
		float c1 = (float) Math.cos(heading/2);
		float c2 = (float) Math.cos(altitude/2);
		float c3 = (float) Math.cos(bank/2);
		float s1 = (float) Math.sin(heading/2);
		float s2 = (float) Math.sin(altitude/2);
		float s3 = (float) Math.sin(bank/2);
		float w = c1*c2*c3 - s1*s2*s3;
		float x = s1*s2*c3 + c1*c2*s3;
		float y = s1*c2*c3 + c1*s2*s3;
		float z = c1*s2*c3 - s1*c2*s3;
		Quat4f rot = new Quat4f(x,y,z,w); 
		// Normalizing here and after set() absorbs float rounding so repeated multiplication does
		// not skew the transform.
		rot.normalize();
		float scale = 1.f;
		tmp.set(rot,trans,scale);
		tmp.normalize();
		return tmp;
	}


	// Load the STL files as required
	private void loadMesh(URL url, int color, int group)
	{
		    Color3f col = new Color3f(0f,0f,0f);

			// Maps the color codes 1 to 7 to fixed RGB values; any other code leaves the color
			// black.
			switch (color)
			{
          		case 1:
			          //gray
			          col.set (new Color3f(0.79607844f, 0.8117647f, 0.8235294f));
          		break;
        
        		case 2:
			          //black
			          col.set (new Color3f(0.22352941f, 0.22352941f, 0.22352941f));
        		break;
        
        		case 3:
			          //orange
			          col.set (new Color3f(0.87058824f, 0.56078434f, 0.2784314f));
        		break;
        
        		case 4: //dark gray (cover)
			          col.set (new Color3f(0.39215687f, 0.40784314f, 0.41960785f));
        		break;

				case 5: //red
					col.set (new Color3f(1f, 0f, 0f));
        		break;

				case 6: //green
					col.set (new Color3f(0f, 1f, 0f));
        		break;

				case 7: //blue
					col.set (new Color3f(0f, 0f, 1f));
        		break;
        
			}

		
        try
        {
			STLFileReader fileRead = new STLFileReader(url);

            Scene objectMade = ObjectMaker(fileRead, col);

            colorCount++;

			// Routes the built shape by group number. Numbers 1 to 10 pick a named part group, and
			// any other number, including 0, lands in URFlange.
			if (group == 2) // the "tool0"
			{
				tg.addChild(objectMade.getSceneGroup());
			}
			else if (group == 1) //base
			{
				base.addChild(objectMade.getSceneGroup());
			}
			else if (group == 3) //arms1
			{
				arms1.addChild(objectMade.getSceneGroup());
			}
			else if (group == 4) //arms2
			{
				arms2.addChild(objectMade.getSceneGroup());
			}
			else if (group == 5) //truss1
			{
				truss1.addChild(objectMade.getSceneGroup());
			}
			else if (group == 6) //truss2
			{
				truss2.addChild(objectMade.getSceneGroup());
			}
			else if (group == 7) //tip1
			{
				tip1.addChild(objectMade.getSceneGroup());
			}
			else if (group == 8) //tip2
			{
				tip2.addChild(objectMade.getSceneGroup());
			}
			else if (group == 9) //frame
			{
				frame.addChild(objectMade.getSceneGroup());
			}
			else if (group == 10) //precision connector
			{
				precision.addChild(objectMade.getSceneGroup());
			}
			else //UR Flange
			{
				URFlange.addChild(objectMade.getSceneGroup());
			}

        }
        catch(IOException e) 
        {
            e.printStackTrace();
        }
	}


	/**
	 * Packs all facets into one flat-shaded Shape3D. groupCount is fixed at 1, so only
	 * facetCount[0] is read.
	 */
	private Scene ObjectMaker(STLFileReader fileRead, Color3f col) throws InterruptedIOException, IOException
	{
		SceneBase scene = new SceneBase();
		int groupCount = 1;
		Shape3D shape;
		int[] facetCount = fileRead.getNumOfFacets();
		Appearance app;
		Material mat;
		double[] normal = new double[3];
		float[] normalFloat = new float[3];
		double[][] vertices = new double[3][3];
		BranchGroup branchGroup = new BranchGroup();

		for(int j = 0; j < groupCount; j++) 
		{
            		int k = 0;
	    		//TriangleArray(int vertexCount, int vertexFormat)
            		//Constructs an empty triangle array object with the specified number of vertices and vertex format.
            		TriangleArray triArray = new TriangleArray(3*facetCount[j], TriangleArray.COORDINATES | TriangleArray.NORMALS);

	    		for(int i = 0; i < facetCount[j]; i++) 
	    		{
				// When a facet fails to load, k does not advance, so the slots at the end of the
				// array stay unwritten instead of shifting later facets.
				boolean loadOk = fileRead.getNextFacet(normal, vertices);	//Read in the next facet normal and vertices
				if(loadOk == true) 
				{
					normalFloat[0] = (float)normal[0];
					normalFloat[1] = (float)normal[1];
					normalFloat[2] = (float)normal[2];

					for(int n = 0; n < 3; n++) 
					{
						// All three vertices get the facet normal, which gives each triangle flat
						// shading.
						triArray.setNormal(k, normalFloat);
						triArray.setCoordinate(k, (vertices[n]));
						k++;
					}
				}
	    		}			

			shape = new Shape3D(triArray);
			app = new Appearance();
			mat = new Material();

			// Ambient, diffuse and specular share one color, so highlights take the part's tint.
			mat.setAmbientColor(col);
			mat.setDiffuseColor(col);
			mat.setSpecularColor(col);
			app.setMaterial(mat);
			shape.setAppearance(app);

			branchGroup.addChild(shape);
			
			// With a single group, the only name used is "Unknown_0".
			scene.addNamedObject("Unknown_"+j, shape);
        	}

		scene.setSceneGroup(branchGroup);
		return scene;
	}



	private void moveInternalBlock()
	{
		// Parks boxer at (1000, 1000, 1000) with no rotation or scale, away from the gripper,
		// which replaces any scale that sizeBlock() set.
		Transform3D tmp = new Transform3D();
		tmp.set(Transform(new Vector3f(1000, 1000, 1000), 0,0,0));
		boxer.setTransform(tmp);
	}

	private void moveExternalBlock()
	{
		// Both outer blocks receive the same parking transform.
		Transform3D tmp = new Transform3D();
		tmp.set(Transform(new Vector3f(1000, 1000, 1000), 0,0,0));
		boxerExUp.setTransform(tmp);
		boxerExLow.setTransform(tmp);
	}


	@Override
	public void moveBlock() 
	{
		// Parks the inner block and both outer blocks.
		moveInternalBlock();
		moveExternalBlock();
	}

	@Override
	public void sizeBlock() 
	{

		Transform3D tmp = new Transform3D();
		// Width between the fingers, minus the offset on each side, is divided by the model's full
		// width to scale the 110-unit block. For example, rawWidth 60, Offset 5 and full width 110
		// give xScale 0.5, a block 55 units wide.
		float angle = (float)gripperListen.getGripperAngle();
		double rawWidth = gripperListen.getRawGripperWidth(angle);
		float depth = gripperModel.angleToDepth(angle) - gripperModel.getDepth45degRef();

		double xScale = (rawWidth - Offset.get()*2.0)/gripperModel.getFullWidth();	// x scale
		
		tmp.set(transformBo);
		// setScale replaces only the scale of the copied base pose and keeps its rotation and
		// translation. The depth shift is then applied in that scaled local frame, where z is left
		// unscaled.
		tmp.setScale(new Vector3d(xScale, 1, 1));
		tmp.mul(Transform(new Vector3f(0, 0, -depth), 0,0,0));
		boxer.setTransform(tmp);
		// Only one block mode shows at a time, so the outer blocks are parked.
		moveExternalBlock();

	}

	private void block()
	{
		Color3f col = new Color3f((float)170/255,(float)195/255,(float)147/255);
		
		Appearance app = new Appearance();
		Material mat = new Material(); 
		mat.setDiffuseColor(col);
		app.setMaterial(mat);
		app.setMaterial(mat);

		//Box(float xdim, float ydim, float zdim, Appearance ap) 
		Box box = new Box(55,10,10,app);
		Box boxExUp = new Box(55,10,10,app);
		Box boxExLow = new Box(55,10,10,app);

		boxer.addChild(box);
		// Read and write capabilities let the three block transforms be rewritten after the graph
		// is live.
		boxer.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		boxer.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		boxerExUp.addChild(boxExUp);
		boxerExUp.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		boxerExUp.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		boxerExLow.addChild(boxExLow);
		boxerExLow.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		boxerExLow.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

	}

	@Override
	public void externalBlock() 
	{

		Transform3D tmp = new Transform3D();
		float angle = (float)gripperListen.getGripperAngle();
		double rawWidth = gripperListen.getRawGripperWidth(angle);
		float depth = gripperModel.angleToDepth(angle) - gripperModel.getDepth45degRef();

		double xScale = 1;	// x scale
		
		tmp.set(transformBo);
		tmp.setScale(new Vector3d(xScale, 1, 1));
		// Centers each outer block half its own width past the gap edge. For example, rawWidth 60
		// and Offset 5 give x = ±82.5, so the inner faces sit at ±27.5, which is half of the
		// 55-unit gap.
		tmp.mul(Transform(new Vector3f((float)(110+rawWidth-Offset.get()*2.0)/2, 0, -depth), 0,0,0));
		boxerExLow.setTransform(tmp);
		

		tmp.set(transformBo);
		tmp.setScale(new Vector3d(xScale, 1, 1));
		tmp.mul(Transform(new Vector3f((float)-(110+rawWidth-Offset.get()*2.0)/2, 0, -depth), 0,0,0));
		boxerExUp.setTransform(tmp);

		// Parks the inner block so it does not show alongside the outer pair.
		moveInternalBlock();
	}

	// Modify the coordinate graph with the virtual movements
	@Override
	public void change()		// Move the gripper parts according to the current angle
	{
		Transform3D tmp = new Transform3D();

		float angle = (float)gripperListen.getGripperAngle();
		// halfWd and depth are measured from the 45-degree reference, so the tips move by the
		// difference from that pose.
		float halfWd = gripperModel.angleToWidth(angle)/2 - gripperModel.getHalfWidth45degRef();
		float depth = gripperModel.angleToDepth(angle) - gripperModel.getDepth45degRef();
		// Shifting the angle by 45 degrees makes the rotations zero at 45 degrees, which is the
		// pose addGrip() sets up.
		angle = angle - (float)Math.toRadians(45);

		// Each moving part gets base pose × pivot translation × heading rotation. Mirrored parts
		// negate the pivot x and the angle, so the two sides open symmetrically.
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(gripperModel.getMomentHalfWidth(),
			0, gripperModel.getMomentInnerDepth()), 0,0,0));
		tmp.mul(Transform(new Vector3f(0,0,0), angle,0,0));
		arms1.setTransform(tmp);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(-gripperModel.getMomentHalfWidth(),
			0, gripperModel.getMomentInnerDepth()), 0,0,0));
		tmp.mul(Transform(new Vector3f(0,0,0), -angle,0,0));
		arms2.setTransform(tmp);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(-gripperModel.getTrussHalfWidth(),
			0, gripperModel.getTrussDepth()), 0,0,0));
		tmp.mul(Transform(new Vector3f(0,0,0), -angle,0,0));
		truss1.setTransform(tmp);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(gripperModel.getTrussHalfWidth(),
			0, gripperModel.getTrussDepth()), 0,0,0));
		tmp.mul(Transform(new Vector3f(0,0,0), angle,0,0));
		truss2.setTransform(tmp);

		// Tips translate only, without rotating, which keeps the fingertips parallel while the
		// linkages swing.
		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(halfWd ,0,
			-depth), 0,0,0));
		tip1.setTransform(tmp);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f((-halfWd), 0,
			-depth), 0,0,0));
		tip2.setTransform(tmp);

		tmp.set(transformOffU);
		// halfWd plus the reference equals angleToWidth(angle)/2, so each border follows the full
		// half width on its side, shifted by depth along its local x.
		tmp.mul(Transform(new Vector3f(depth, halfWd + gripperModel.getHalfWidth45degRef(), 0), 0,0,0));
		offU.setTransform(tmp);

		tmp.set(transformOffD);
		tmp.mul(Transform(new Vector3f(depth, -halfWd - gripperModel.getHalfWidth45degRef(), 0), 0,0,0));
		offD.setTransform(tmp);



	}


	private void addGrip()
	{
		// Fresh transforms on each call so that repeated runs do not multiply onto earlier poses.
		transform1 = new Transform3D();
		transformRG = new Transform3D();
		transformBase = new Transform3D();
		transformBo = new Transform3D();
		transformOffU = new Transform3D();
		transformOffD = new Transform3D();

		// Base pose: translate -175 along z and bank 90 degrees about X, then translate 100 along
		// x and turn -90 degrees about Y.
		transform1.set(Transform(new Vector3f(0,0,-175), 0,0,(float)(90 * Math.PI/180)));
		transformRG.set(Transform(new Vector3f(0,0,-175), 0,0,(float)(90 * Math.PI/180)));
		transformBase.set(Transform(new Vector3f(0,0,-175), 0,0,(float)(90 * Math.PI/180)));
		transformBo.set(Transform(new Vector3f(0,0,-175), 0,0,(float)(90 * Math.PI/180)));
		
		transform1.mul(Transform(new Vector3f(100,0,0), (float)(-90 * Math.PI/180),0 ,0));
		transformRG.mul(Transform(new Vector3f(100,0,0), (float)(-90 * Math.PI/180),0 ,0));
		transformBase.mul(Transform(new Vector3f(100,0,0), (float)(-90 * Math.PI/180),0 ,0));
		transformBo.mul(Transform(new Vector3f(100,0,0), (float)(-90 * Math.PI/180),0 ,0));

		// The block pose is moved a further 134.5 along the local z so the block sits at finger
		// height.
		transformBo.mul(Transform(new Vector3f(0,0,134.5f), 0,0,0));

		Transform3D tmp = new Transform3D();
		// Starts at the 45-degree angle, so the arm and truss rotations below are identity, and
		// tips are offset only by the model's width and depth differences at that angle.
		float angle = (float)Math.toRadians(45);
		float halfWd = gripperModel.angleToWidth(angle)/2 - gripperModel.getHalfWidth45degRef();
		float depth = gripperModel.angleToDepth(angle) - gripperModel.getDepth45degRef();
		// Relative to the 45-degree pose, as in change().
		angle = angle - (float)Math.toRadians(45);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(gripperModel.getMomentHalfWidth(),
			0, gripperModel.getMomentInnerDepth()), 0,0,0));
		tmp.mul(Transform(new Vector3f(0,0,0), angle,0,0));
		arms1.setTransform(tmp);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(-gripperModel.getMomentHalfWidth(),
			0, gripperModel.getMomentInnerDepth()), 0,0,0));
		tmp.mul(Transform(new Vector3f(0,0,0), -angle,0,0));
		arms2.setTransform(tmp);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(-gripperModel.getTrussHalfWidth(),
			0, gripperModel.getTrussDepth()), 0,0,0));
		tmp.mul(Transform(new Vector3f(0,0,0), -angle,0,0));
		truss1.setTransform(tmp);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(gripperModel.getTrussHalfWidth(),
			0, gripperModel.getTrussDepth()), 0,0,0));
		tmp.mul(Transform(new Vector3f(0,0,0), angle,0,0));
		truss2.setTransform(tmp);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f(halfWd ,0,
			-depth), 0,0,0));
		tip1.setTransform(tmp);

		tmp.set(transformRG);
		tmp.mul(Transform(new Vector3f((-halfWd), 0,
			-depth), 0,0,0));
		tip2.setTransform(tmp);

		// The top part uses the moving-part base pose, while base and URFlange share
		// transformBase.
		tg.setTransform(transformRG);
		base.setTransform(transformBase);
		URFlange.setTransform(transformBase);




		// These capabilities must be set before finalise() makes the graph live. ALLOW_DETACH on
		// the block and border branches, together with the root's ALLOW_CHILDREN_EXTEND, lets
		// offset() detach BranchGroupOff and add it back.
		rootBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		rootBranchGroup.setCapability(Group.ALLOW_CHILDREN_READ);
		rootBranchGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
		rootBranchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);


		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		arms1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		arms1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		arms1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		arms2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		arms2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		arms2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		truss1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		truss1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		truss1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		truss2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		truss2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		truss2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		tip1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tip1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tip1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		tip2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tip2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tip2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		base.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		base.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		base.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		bo.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		bo.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		bo.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		bo.setCapability(Group.ALLOW_CHILDREN_READ);
		bo.setCapability(Group.ALLOW_CHILDREN_WRITE);
		bo.setCapability(Group.ALLOW_CHILDREN_EXTEND);

		BranchGroupBo.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupBo.setCapability(Group.ALLOW_CHILDREN_READ);
		BranchGroupBo.setCapability(Group.ALLOW_CHILDREN_WRITE);
		BranchGroupBo.setCapability(Group.ALLOW_CHILDREN_EXTEND);

		BranchGroupOff.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupOff.setCapability(Group.ALLOW_CHILDREN_READ);
		BranchGroupOff.setCapability(Group.ALLOW_CHILDREN_WRITE);
		BranchGroupOff.setCapability(Group.ALLOW_CHILDREN_EXTEND);


		rootBranchGroup.addChild(tg);
		rootBranchGroup.addChild(arms1);
		rootBranchGroup.addChild(arms2);
		rootBranchGroup.addChild(truss1);
		rootBranchGroup.addChild(truss2);
		rootBranchGroup.addChild(tip1);
		rootBranchGroup.addChild(tip2);
		rootBranchGroup.addChild(base);
		rootBranchGroup.addChild(URFlange);

		// Blocks and borders sit under their own BranchGroups because only a BranchGroup can be
		// detached from a live graph and re-added.
		rootBranchGroup.addChild(BranchGroupBo);
		rootBranchGroup.addChild(BranchGroupOff);

		BranchGroupBo.addChild(boxer);
		BranchGroupBo.addChild(boxerExUp);
		BranchGroupBo.addChild(boxerExLow);

		BranchGroupOff.addChild(offU);
		BranchGroupOff.addChild(offD);	

	}

	@Override
	public void run()
    {
        setVisible(false);
        // Window size in pixels; the canvas fills all of it.
        setSize(265, 310);

		//loadMesh(URL THE PATH FILE, COLORS, GROUP)
		//         URL PATH FILE = THE PATH FOR FILE 
		//         COLOR = THE COLOR FOR PARTS
		// 		   GROUP = THE GROUPS FOR DIFFERENT PARTS  

		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/light/FingerTip1CutL.stl"), 1, 7);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/light/FingerTip2CutL.stl"), 1, 8);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/GlideBoes5.stl"), 3, 3);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/GlideBoes6.stl"), 3, 6);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/GlideBoes7.stl"), 3, 5);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/GlideBoes8.stl"), 3, 4);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/light/KabinetTopCutL.stl"), 1, 2);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/light/MomentArm1CutL.stl"), 1, 3);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/light/MomentArm2CutL.stl"), 1, 4);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/light/Truss1CutL.stl"), 1, 5);
		loadMesh(WidthAnimation.class.getResource("/stl/rg2/stlCPAxis/light/Truss2CutL.stl"), 1, 6);

		block();
		// Needs gripperModel injected, and must precede finalise() because it sets capabilities
		// and adds children to the root.
		addGrip();


		addDirectionalLight(new Vector3f(-50f, -50f, -100f), new Color3f(1f, 1f, 1f));


        // Swing accepts setUndecorated only while the frame is not displayable; the window is
        // shown later by reviveGrip().
        setUndecorated(true);

        // Screen position comes from the control box layout, using the cached layout.
        Point p = fetchControlBoxLayout().getWidthAnimationLocation();
        setLocation(p);
		// Makes the scene live last, after all capabilities and children are in place.
		finalise();
    }

	// Not Yet Finished Offset
	public void offsetTODOLater(float offset) 
	{
		// Detaches the border branch, puts a translucent box on each border group and re-attaches
		// it. The box half width X is -offset/2 for negative input, so -4 gives 2, and otherwise
		// 3.5 + offset/2, so 4 gives 5.5.
		BranchGroupOff.detach();
		Color3f col = new Color3f(255f, 0f, 0f);
						
		Appearance ap = new Appearance();
		Material ma = new Material();

		ma.setDiffuseColor(col);
		ap.setMaterial(ma);

		TransparencyAttributes ta;
		ta = new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.7f);
		ap.setTransparencyAttributes(ta);

		float fingerThick = 3.5f;

		float X = fingerThick;
		float Y = 7f;
		float Z = 15f;

		if (offset < 0) 
			{
			X = -offset/2;
			}
		else 
			{
			X = X + offset/2;
			}

		offU.removeAllChildren();
		offD.removeAllChildren();

		offU.addChild(new Box(X,Y,Z, ap));
		offD.addChild(new Box(X,Y,Z, ap));

		rootBranchGroup.addChild(BranchGroupOff);

	}

	// Offset Transparent Borders
	@Override
	public void offset(float offset) 
	{
		// Detaching first takes offU and offD out of the live graph, so their children can be
		// replaced without child-write capabilities.
		BranchGroupOff.detach();

		// For offset 2, the first shape spans Y -5.5 to 3.5 and the second -3.5 to 5.5. For offset
		// -2, they span -2 to 0 and 0 to 2.
		Point3f[] pts = points(offset, 0);
		Point3f[] ptsB = points(0,offset);
		// Six quad faces of four corners each, one contour per face, matching the 24 points from
		// points().
		int[] stripCounts = new int[]{4,4,4,4,4,4}; //points number of each facet
		int[] contourCount = new int[]{1,1,1,1,1,1}; //facet number for GeometryInfo instance
		GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
		GeometryInfo giB = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);

		gi.setCoordinates(pts);  //set the polygon points
		gi.setStripCounts(stripCounts);      //add strip and facet information
		gi.setContourCounts(contourCount); 
		
		giB.setCoordinates(ptsB);  //set the polygon points
		giB.setStripCounts(stripCounts);      //add strip and facet information
		giB.setContourCounts(contourCount); 

		NormalGenerator ng = new NormalGenerator();
		// NormalGenerator derives lighting normals from each polygon's winding, which GeometryInfo
		// needs for shading.
		ng.generateNormals(gi);
		ng.generateNormals(giB);

		Color3f col = new Color3f(0f, 0f, 0f);
						
		Appearance app = new Appearance();
		Material mat = new Material();

		mat.setDiffuseColor(col);
		app.setMaterial(mat);
		
		TransparencyAttributes ta;
		ta = new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.7f);
		app.setTransparencyAttributes(ta);

		//add the custom facets to shape
		Shape3D borderUp = new Shape3D(gi.getGeometryArray(), app);
		Shape3D borderDo = new Shape3D(giB.getGeometryArray(), app);

		offU.removeAllChildren();
		offD.removeAllChildren();

		float thick = 0;

		// A negative offset swaps the shapes and drops the 3.5 spacing. offU then holds the Y
		// 0..|offset| box and offD the -|offset|..0 box, so both borders hug the finger faces.
		if (offset < 0) 
			{
			thick = 0;
			offU.addChild(borderDo);
			offD.addChild(borderUp);
			}
		else 
			{
			thick = 3.5f;
			offU.addChild(borderUp);
			offD.addChild(borderDo);
			}
		
		Transform3D tmp = new Transform3D();
		// Places the borders at x = -37.5 and z = -175, shifted ±thick in y. The poses are stored
		// so change() builds on them.
		tmp.set(Transform(new Vector3f((float)-45+7.5f,thick,(float)-175), 0,0,0));
		transformOffU.set(tmp);
		offU.setTransform(transformOffU);

		tmp.set(Transform(new Vector3f((float)-45+7.5f, -thick, (float)-175), 0,0,0));
		transformOffD.set(tmp);
		offD.setTransform(transformOffD);

		// Re-adding to the live root relies on ALLOW_CHILDREN_EXTEND, which addGrip() sets.
		rootBranchGroup.addChild(BranchGroupOff);
	}

	/**
	 * Corners of a box ±15 by ±3.5 by ±6.3 whose lower Y face is extended by offsetUp and upper Y
	 * face by offsetDown. For offsetUp = 4 the box spans Y -7.5 to 3.5. Any negative input drops
	 * the 3.5 core and uses magnitudes, so offsetUp = -4 spans Y -4 to 0.
	 */
	private Point3f[] points(float offsetUp, float offsetDown) 
	{

		float X = 15f;
		float Y = 3.5f;
		float Z = 6.3f;

		if (offsetUp < 0 || offsetDown < 0)
		{
			Y = 0f;
			offsetUp = -offsetUp;
			offsetDown = -offsetDown;
		}

		Point3f pA, pB, pC, pD, pE, pF, pG, pH;
		pA = new Point3f(X, Y+offsetDown, Z); 
		pB = new Point3f(-X, Y+offsetDown, Z); 
		pC = new Point3f(-X, -Y-offsetUp, Z); 
		pD = new Point3f(X, -Y-offsetUp, Z); 
		pE = new Point3f(X, Y+offsetDown, -Z); 
		pF = new Point3f(X, -Y-offsetUp, -Z); 
		pG = new Point3f(-X, -Y-offsetUp, -Z); 
		pH = new Point3f(-X, Y+offsetDown, -Z);

		// Corners are grouped four per face in winding order. offset() relies on this order for
		// stripCounts and for the generated normals.
		Point3f pts[] = {
		//Right
		pG, pC, pB, pH,
		//Left
		pF, pE, pA, pD,
		//Up
		pC, pD, pA, pB,
		//Down
		pB, pA, pE, pH,
		//Front
		pC, pG, pF, pD,
		//Back
		pH, pE, pF, pG,
		};

		return pts;
	}

	// Hide the animation window
	@Override
	public void killGrip()	// Remove Grip
	{
		// Hides the window without tearing down the scene, so reviveGrip() can show it again; also
		// resets colorCount to 1.
		setVisible(false);
		colorCount = 1;
	}

	// Show the animation window
	@Override
	public void reviveGrip()	// Redraw Grip
	{
		// Shows the window again with the scene as it was left.
		setVisible(true);
	}



	/**
	 * Setters are filled by Spring before afterPropertiesSet(), and the callbacks read these
	 * values on every call.
	 */
	public void setGripperListen(IGripperListen gripperListen) {
		this.gripperListen = gripperListen;
	}
	
	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}

    public void setControlBox(ControlBox controlBox) {
        this.controlBox = controlBox;
    }


	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs once Spring has injected the properties, and needs controlBox for the background
		// color.
		initial_setup();
	}



}
