/*
 * Builds a Swing window holding a Java 3D scene that shows a fingertip mesh, a semi-transparent
 * slab and a three-bar bracket whose height equals an offset, plus a label giving that offset in
 * mm. The setters must be called before run, because setup reads the control box and config reads
 * the gripper model. run then creates the universe, loads the mesh, places it, builds the offset
 * geometry and makes the graph live. Later calls to offset rebuild only the detachable
 * BranchGroupOff subtree and the label, reusing the groups and transforms created in setup.
 */
package com.ur.urcap.onrobot.impl.animation;

import com.valrovio.model.GripperModel;
import com.valrovio.model.controlbox.ControlBox;
import com.valrovio.model.controlbox.layout.ControlBoxLayout;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.SceneBase;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.universe.PlatformGeometry;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.ur.urcap.onrobot.impl.animation.stlreader.STLFileReader;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.text.DecimalFormat;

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
import javax.vecmath.Vector3f;

import obtaVex.Offset;

@SuppressWarnings("serial")
public class Zoom extends JFrame {

	private SimpleUniverse simpleU;
	private BranchGroup rootBranchGroup;
	private BranchGroup BranchGroupOff;
	private TransformGroup finger;
	private TransformGroup off;
	/**
	 * offU holds the slab for a zero or positive offset and offD the slab for a negative one; only
	 * one of them has a child after each offset call.
	 */
	private TransformGroup offU, offD;
	/**
	 * clamp1 and clamp3 hold the horizontal end bars and clamp2 the vertical bar between them.
	 */
	private TransformGroup clamp1, clamp2, clamp3;
	/**
	 * transformClamp is reused for all three clamps; TransformGroup.setTransform copies the value,
	 * so overwriting it afterwards does not move a clamp already set.
	 */
	private Transform3D transformFinger, transformOffU, transformOffD, transformClamp;
	private String fingerTipSTLFileName;
	/**
	 * The two subtract values shift the finger mesh further along its local x and z in config, on
	 * top of the offsets taken from the gripper model.
	 */
	private float halfWidthSubtract;
	private float depthSubtract;
	private GripperModel gripperModel;
	private ControlBox controlBox;
	private ControlBoxLayout controlBoxLayout;
	
	/**
	 * Lazily caches the layout on first use; controlBox must already be set, since setup and run
	 * both call this.
	 */
	private synchronized ControlBoxLayout fetchControlBoxLayout() {
		if(controlBoxLayout == null) {
			controlBoxLayout = controlBox.getControlBoxLayout();
		}
		return controlBoxLayout;
	}

	private void setup() {
		rootBranchGroup = new BranchGroup();
		BranchGroupOff = new BranchGroup();
		finger = new TransformGroup();
		off = new TransformGroup();
		offU = new TransformGroup();
		offD = new TransformGroup();
		clamp1 = new TransformGroup();
		clamp2 = new TransformGroup();
		clamp3 = new TransformGroup();
		transformFinger = new Transform3D();
		transformOffU = new Transform3D();
		transformOffD = new Transform3D();
		transformClamp = new Transform3D();

		getContentPane().setLayout(new BorderLayout());

		GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();

		Canvas3D canvas3D = new Canvas3D(config);

		getContentPane().add("Center", canvas3D);
		simpleU = new SimpleUniverse(canvas3D);

		Color3f backgroundColor = new Color3f(fetchControlBoxLayout().getBackgroundColor());
		Background background = new Background(backgroundColor);
		// The 1000 radius matches the light bounds and the back clip distance, so everything near
		// the origin, including the geometry at z -80, keeps the background and light.
		BoundingSphere sphere = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 1000.0);
		background.setApplicationBounds(sphere);
		background.setCapability(Background.ALLOW_IMAGE_WRITE);
		rootBranchGroup.addChild(background);

		BoundingSphere bounds = new BoundingSphere();
		bounds.setRadius(1000);

		DirectionalLight lightD = new DirectionalLight(new Color3f(1.0f, 1.0f, 1.0f), new Vector3f(-50.0f, -50.0f, -100f));
		lightD.setInfluencingBounds(bounds);
		rootBranchGroup.addChild(lightD);
	}

	/**
	 * Computes L(1 - cos a) minus the 45 degree reference depth; for L = 100 and a = 45 degrees,
	 * cos a is about 0.7071, giving about 29.29 minus the reference.
	 */
	private double calcRGDepth(double angle) {		
		return gripperModel.getFingerLength() -
				Math.cos(angle) * gripperModel.getFingerLength() -
				gripperModel.getDepth45degRef();
	}
	
	private void config() {
		transformFinger.set(Transform(new Vector3f(50f, -50f, -80f), 0.0f, 0.0f, (float) Math.PI / 2f)); // tilting z
		transformFinger.mul(Transform(new Vector3f(100.0f, 0.0f, 0.0f), (float) -Math.PI / 2f, 0.0f, 0.0f)); // tilt to front
		Transform3D tmp = new Transform3D();
		float angle = (float)Math.toRadians(45.0);
		// Half the gripper width at 45 degrees, less the reference half width; the finger is then
		// moved by minus this value along x.
		float halfWidth = gripperModel.angleToWidth(angle)/2f - gripperModel.getHalfWidth45degRef();
		float depth = (float) calcRGDepth(angle);
		// tmp starts as a copy so transformFinger keeps only the two rotations, and the
		// model-based offset is applied in the already rotated frame.
		tmp.set(transformFinger);

		tmp.mul(Transform(new Vector3f(-halfWidth - halfWidthSubtract, 0, -depth - depthSubtract), 0.0f, 0.0f, 0.0f));
		finger.setTransform(tmp);

		// These capabilities let offset detach BranchGroupOff and add it back after finalise has
		// made the graph live.
		rootBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		rootBranchGroup.setCapability(Group.ALLOW_CHILDREN_READ);
		rootBranchGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
		rootBranchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);

		BranchGroupOff.setCapability(BranchGroup.ALLOW_DETACH);
		BranchGroupOff.setCapability(Group.ALLOW_CHILDREN_READ);
		BranchGroupOff.setCapability(Group.ALLOW_CHILDREN_WRITE);
		BranchGroupOff.setCapability(Group.ALLOW_CHILDREN_EXTEND);

		finger.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		finger.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		finger.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		offU.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		offU.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		offU.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		offD.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		offD.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		offD.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		clamp1.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		clamp1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		clamp1.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		clamp2.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		clamp2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		clamp2.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		clamp3.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		clamp3.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		clamp3.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		// BranchGroupOff is added here so offset can detach it on the first call; offset adds it
		// back to the root at its end.
		rootBranchGroup.addChild(finger);
		rootBranchGroup.addChild(BranchGroupOff);
		BranchGroupOff.addChild(off);
		BranchGroupOff.addChild(offU);
		BranchGroupOff.addChild(offD);
		BranchGroupOff.addChild(clamp1);
		BranchGroupOff.addChild(clamp2);
		BranchGroupOff.addChild(clamp3);
	}
	
	private void finalise() {
		// After this the graph is live, so only changes covered by the capabilities set in config
		// are allowed.
		simpleU.addBranchGraph(rootBranchGroup);
		simpleU.getViewingPlatform().setNominalViewingTransform();
		simpleU.getViewer().getView().setBackClipDistance(1000.0);
	}

	/**
	 * Order matters: setup creates the groups, loadMesh fills finger, and config places it.
	 * offset then runs while the graph is not yet live, and finalise makes it live. The file name
	 * is resolved relative to this class's package unless it starts with a slash.
	 */
	public void run() {
		setTitle("Working frame");
		setSize(300, 400);
		setup();
		URL url = Zoom.class.getResource(fingerTipSTLFileName);
		loadMesh(url);
		config();
		addText(Offset.get());
		offset(Offset.get());
		setLocation(fetchControlBoxLayout().getZoomLocation());
		finalise();
		show();
	}

	public void offset(double offset) {

		// Each call installs a new platform geometry in place of the one set before, so the label
		// always shows the latest offset.
		addText(offset);
		// Detaching makes the subtree non-live, so the child lists of offU, offD and the clamps
		// can be cleared and refilled, and their transforms reset, without further capabilities on
		// those groups.
		BranchGroupOff.detach();

		// Both shapes are built each time, but only one is attached below, depending on the sign
		// of the offset.
		Point3f ptsUp[] = points((float) offset, 0);
		Point3f ptsDown[] = points(0, (float) offset);

		// Six faces, each one polygon of four vertices, matching the order of the 24 points
		// returned by points.
		int stripCounts[] = { 4, 4, 4, 4, 4, 4 };
		int contourCount[] = { 1, 1, 1, 1, 1, 1 };

		GeometryInfo up = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
		GeometryInfo down = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);

		up.setCoordinates(ptsUp);
		up.setStripCounts(stripCounts);
		up.setContourCounts(contourCount);

		down.setCoordinates(ptsDown);
		down.setStripCounts(stripCounts);
		down.setContourCounts(contourCount);

		NormalGenerator normalGenerator = new NormalGenerator();

		normalGenerator.generateNormals(up);

		normalGenerator.generateNormals(down);

		Color3f diffuse = new Color3f(0.0f, 0.0f, 0.0f);
		Appearance app = new Appearance();
		Material mat = new Material();
		mat.setDiffuseColor(diffuse);
		app.setMaterial(mat);
		// The slab is drawn 70 percent transparent, so the finger mesh behind it stays visible.
		TransparencyAttributes ta = new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.7f);
		app.setTransparencyAttributes(ta);
		Shape3D shapeUp = new Shape3D(up.getGeometryArray(), app);
		Shape3D shapeDown = new Shape3D(down.getGeometryArray(), app);

		Color3f col = new Color3f(0.0f, 0.0f, 0.0f);
		Appearance ap = new Appearance();
		Material ma = new Material();
		ma.setDiffuseColor(col);
		ap.setMaterial(ma);
		Box box1 = null;
		Box box2 = null;
		Box box3 = null;

		offU.removeAllChildren();
		offD.removeAllChildren();
		clamp1.removeAllChildren();
		clamp2.removeAllChildren();
		clamp3.removeAllChildren();

		float off;

		// Worked for offset 2: offU sits at y -5.5 and the slab spans y -2 to -11; clamp1 sits at
		// -9, clamp2 is centred at -10 and spans -9 to -11, and clamp3 sits at -11, level with the
		// bottom of the slab.
		if (offset < 0) {

			// Worked for offset -2: offD sits at y -9 and the slab spans -9 to -7; clamp2 spans -9
			// to -7 and clamp3 sits at -7.
			off = 0f;
			offD.addChild(shapeDown);

			// Box takes half sizes, so the end bars are 2 by 0.2 and flat in z; box2 has a half
			// height of |offset|/2, so its full height is |offset|.
			box1 = new Box(1f, 0.1f, 0f, ap);
			box2 = new Box(0.1f, (float) -offset / 2f, 0f, ap);
			box3 = new Box(1f, 0.1f, 0f, ap);

		} else {

			off = 3.5f;
			offU.addChild(shapeUp);

			box1 = new Box(1f, 0.1f, 0f, ap);
			box2 = new Box(0.1f, (float) offset / 2f, 0f, ap);
			box3 = new Box(1f, 0.1f, 0f, ap);

		}

		clamp1.addChild(box1);
		clamp2.addChild(box2);
		clamp3.addChild(box3);

		Transform3D tmp = new Transform3D();

		tmp.set(Transform(new Vector3f(11f, -9f + off, -80f), 0, 0, 0));
		transformOffU.set(tmp);
		offU.setTransform(transformOffU);

		tmp.set(Transform(new Vector3f(11f, -9f - off, -80f), 0, 0, 0));
		transformOffD.set(tmp);
		offD.setTransform(transformOffD);

		tmp.set(Transform(new Vector3f(-10f, -9f, -73.7f), 0, 0, 0));
		transformClamp.set(tmp);
		clamp1.setTransform(transformClamp);

		tmp.set(Transform(new Vector3f(-10f, -9f - (float) offset / 2, -73.7f), 0, 0, 0));
		transformClamp.set(tmp);
		clamp2.setTransform(transformClamp);

		tmp.set(Transform(new Vector3f(-10f, -9f - (float) offset, -73.7f), 0, 0, 0));
		transformClamp.set(tmp);
		clamp3.setTransform(transformClamp);

		rootBranchGroup.addChild(BranchGroupOff);

	}

	private Point3f[] points(float offsetUp, float offsetDown) {

		// The slab is 30 wide and 12.6 deep; its fixed height is 7 when neither offset is
		// negative.
		float x = 15;
		float y = 3.5f;
		float z = 6.3f;

		// A negative value on either side drops the fixed half-height and flips the sign, so the
		// box starts at y 0 and grows by the magnitude. This is how the negative branch of offset
		// lines up with clamp3.
		if (offsetUp < 0 || offsetDown < 0) {
			y = 0f;
			offsetUp = -offsetUp;
			offsetDown = -offsetDown;
		}

		// front
		Point3f A = new Point3f(x, y + offsetDown, z);
		Point3f B = new Point3f(-x, y + offsetDown, z);
		Point3f C = new Point3f(-x, -y - offsetUp, z);
		Point3f D = new Point3f(x, -y - offsetUp, z);
		// back
		Point3f E = new Point3f(x, y + offsetDown, -z);
		Point3f F = new Point3f(x, -y - offsetUp, -z);
		Point3f G = new Point3f(-x, -y - offsetUp, -z);
		Point3f H = new Point3f(-x, y + offsetDown, -z);

		// six quad faces of the box, four corners each
		Point3f pts[] = new Point3f[24];

		// Each run of four consecutive points is one face quad, in the order the strip counts in
		// offset expect.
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

	private void addText(double offset) {

		// All positions and font sizes are divided by 10, so the text is sized 88 and sits at y -1
		// - offset/20, for example -1.1 for an offset of 2.
		float factor = 10f;
		PlatformGeometry pg = new PlatformGeometry();

		TransformGroup textTg = new TransformGroup();
		Transform3D t3d = new Transform3D();
		t3d.setTranslation(new Vector3f(-30f / factor, (float) (-1d - (offset / factor) / 2d), -80f / factor));
		textTg.setTransform(t3d);

		TransformGroup clampTg = new TransformGroup();
		// This reuses t3d, which is safe because setTransform on textTg has already copied the
		// earlier value.
		t3d.setTranslation(new Vector3f(-10f / factor, (float) (-2d - (offset / factor) / 2d), -80f / factor));
		clampTg.setTransform(t3d);

		Color3f col = new Color3f(0.0f, 0.0f, 0.0f);

		// The pattern gives one decimal place, so an offset of 2 shows as "2.0 mm".
		DecimalFormat dF = new DecimalFormat("0.0");

		Text2D text = new Text2D(dF.format(offset) + " mm", col, "Verdana", (int) (880f / factor), Font.BOLD);

		Text2D clamp = new Text2D("--{", col, "Verdana", (int) (1760f / factor), Font.BOLD);

		textTg.addChild(text);
		clampTg.addChild(clamp);

		pg.addChild(textTg);

		// Platform geometry moves with the viewer, so the label stays fixed on screen however the
		// scene is transformed.
		simpleU.getViewingPlatform().setPlatformGeometry(pg);
	}

	private void loadMesh(URL url) {

		Color3f col = new Color3f(0.0f, 0.0f, 0.0f);
		col.set(new Color3f(0.7960784313725490f, 0.8117647058823529f, 0.8235294117647059f));

		try {

			STLFileReader reader = new STLFileReader(url);
			Scene scene = ObjectMaker(reader, col);
			finger.addChild(scene.getSceneGroup());

		} catch (IOException e) {

			// On a read failure the stack trace is printed and finger stays empty; run carries on
			// and shows the window without the mesh.
			e.printStackTrace();

		}
	}

	private Scene ObjectMaker(STLFileReader reader, Color3f col) throws InterruptedIOException, IOException {

		SceneBase sceneBase = new SceneBase();
		BranchGroup branchGroup = new BranchGroup();

		// Only the first entry of the facet counts is read, so the result always holds a single
		// shape.
		int objectCount = 1;

		int[] facetCounts = reader.getNumOfFacets();

		double[] normal = new double[3];
		float[] normalF = new float[3];
		double[][] vertices = new double[3][3];
		boolean hasFacet = false;

		int objectIndex;
		int facetIndex;

		for (objectIndex = 0; objectIndex < objectCount; objectIndex++) {

			// Three vertices per facet; for example, 100 facets give a 300 vertex array.
			TriangleArray triangleArray = new TriangleArray(3 * facetCounts[objectIndex], TriangleArray.COORDINATES | TriangleArray.NORMALS);
			int vertexIndex = 0;

			for (facetIndex = 0; facetIndex < facetCounts[objectIndex]; facetIndex++) {

				hasFacet = reader.getNextFacet(normal, vertices);

				if (hasFacet) {

					normalF[0] = (float) normal[0];
					normalF[1] = (float) normal[1];
					normalF[2] = (float) normal[2];

					for (int corner = 0; corner < 3; corner++, vertexIndex++) {

						// All three corners get the facet normal, so each triangle is shaded flat.
						triangleArray.setNormal(vertexIndex, normalF);
						triangleArray.setCoordinate(vertexIndex, vertices[corner]);

					}

				}

			}

			Shape3D shape = new Shape3D(triangleArray);

			Appearance app = new Appearance();
			Material mat = new Material();
			mat.setAmbientColor(col);
			mat.setDiffuseColor(col);
			mat.setSpecularColor(col);
			app.setMaterial(mat);

			shape.setAppearance(app);

			branchGroup.addChild(shape);

			sceneBase.addNamedObject("Unknown_" + objectIndex, shape);

		}

		sceneBase.setSceneGroup(branchGroup);

		return sceneBase;
	}

	/**
	 * Builds a rotation from Euler angles, with heading about y, altitude about z and bank about
	 * x, plus a translation. For bank pi/2 alone: c3 = s3 = 0.7071 and the other sines are 0,
	 * giving w = 0.7071 and x = 0.7071, a quarter turn about x. For heading -pi/2 alone it gives w
	 * = 0.7071 and y = -0.7071, a quarter turn back about y.
	 */
	private Transform3D Transform(Vector3f trans, float heading, float altitude, float bank) {
		Transform3D tmp = new Transform3D();
		float c1 = (float) Math.cos(heading / 2);
		float c2 = (float) Math.cos(altitude / 2);
		float c3 = (float) Math.cos(bank / 2);
		float s1 = (float) Math.sin(heading / 2);
		float s2 = (float) Math.sin(altitude / 2);
		float s3 = (float) Math.sin(bank / 2);
		float w = c1 * c2 * c3 - s1 * s2 * s3;
		float x = s1 * s2 * c3 + c1 * c2 * s3;
		float y = s1 * c2 * c3 + c1 * s2 * s3;
		float z = c1 * s2 * c3 - s1 * c2 * s3;
		Quat4f rot = new Quat4f(x, y, z, w);
		rot.normalize();
		float scale = 1f;

		tmp.set(rot, trans, scale);
		tmp.normalize();

		return tmp;
	}

	/**
	 * The window is only hidden and not disposed, so the scene and its state survive until wakeup
	 * shows it again.
	 */
	public void sleep() {
		this.setVisible(false);
	}

	public void wakeup() {
		this.setVisible(true);
	}

	/**
	 * The name is resolved by run through Class.getResource, so it must be set before run.
	 */
	public void setFingerTipSTLFileName(String fingerTipSTLFileName) {
		this.fingerTipSTLFileName = fingerTipSTLFileName;
	}

	public void setHalfWidthSubtract(float halfWidthSubtract) {
		this.halfWidthSubtract = halfWidthSubtract;
	}

	public void setDepthSubtract(float depthSubtract) {
		this.depthSubtract = depthSubtract;
	}

	/**
	 * Needed by config for the width, depth and finger length values, so it must be set before
	 * run.
	 */
	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}

	public void setControlBox(ControlBox controlBox) {
		this.controlBox = controlBox;
	}
}
