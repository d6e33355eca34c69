/*
 * Static M3G renderer for a pool table scene: the init and load methods build lights, appearances,
 * meshes and models into static fields, and render() draws one frame into an LCDUI Graphics.
 * initScene must run first, because it creates the Graphics3D, the lights and the transforms array
 * that the other methods index. Balls are flat camera-facing discs, each lit by its own ambient
 * light, which is picked through M3G light scope bits. A directional key light is put into the
 * last light slot only around the passes that need it. Level of detail picks between ball meshes
 * by distance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SceneRenderer {

	/**
	 * Obtained in initScene; every draw goes through it, so nothing here renders before initScene
	 * has run.
	 */
	private static Graphics3D graphics3D;

	/**
	 * Factor applied to the light point in shadeVertices, whose coordinates are compared directly
	 * with the raw short vertex positions.
	 */
	private final static float LIGHT_OFFSET_DEFAULT_SCALE = 128.0f;

	/**
	 * Shifted to make scope masks: RIGHT << 16 is 0x20000 (bit 17), used by the ambient light and
	 * the table, and RIGHT << 17 is 0x40000 (bit 18), used by the key light.
	 */
	private static final int RIGHT = 0x0002;

	/**
	 * Lights added in initScene: 1 ambient + 17 scoped + 1 key = 19, so lightCount - 1 is the key
	 * light's slot, which render() toggles with setLight.
	 */
	private static int lightCount = 0;

	private static Light ambientLight;

	/**
	 * One ambient light per ball slot, with light i having scope 1 << i; a mesh given the same
	 * scope is lit only by that light, which is how one shared ball mesh takes each ball's colour.
	 */
	private static Light[] scopedLights;

	private static Light keyLight;

	/**
	 * Shared appearances by slot: 0 balls and aim guide, 1 grid, 3 ring, 5 aim markers, 6 overlay,
	 * 8 power highlight.
	 */
	public static Appearance[] appearances = new Appearance[10];

	/**
	 * Ball material; initBallMeshes turns on vertex colour tracking, so the grey levels written by
	 * shadeVertices stand in for its ambient and diffuse colours.
	 */
	public static Material vertexMaterial = new Material();
	public static Material uiMaterial = new Material();
	/**
	 * Polygon mode for appearances 0 and 6; polygonMode below serves the flat-shaded table,
	 * player, grid, marker and highlight.
	 */
	public static PolygonMode shadowPolygonMode = new PolygonMode();
	public static PolygonMode polygonMode = new PolygonMode();
	/**
	 * Slots used: 0 grid (modulate), 1 balls (replace), 2 markers, 5 highlight, 6 overlay, 7
	 * translucent guide balls; renderBalls and renderAimGuide swap 1 and 7 on appearance 0.
	 */
	private static CompositingMode[] compositingModes = new CompositingMode[8];
	/**
	 * Each pair is passed as (factor, units) to CompositingMode.setDepthOffset; negative values
	 * bias a layer toward the viewer in the depth test.
	 */
	private static final float lightDepthOffset[] = {-5f, -1f};
	private static final float shadowDepthOffset[] = {-2.5f, -4.5f};
	private static final float decalDepthOffset[] = {-2.5f, -1.5f};
	private static final float overlayDepthOffset[] = {-8f, -3.5f};
	private static final float markerDepthOffset[] = {-8f, -1f};
	/**
	 * Per-role transforms created in initScene: 0 player, 1 cue, 2 arena group, 3 table mesh, 4
	 * key light, 5 the working transform of each draw, 6 a copy of 5 taken before rotation or
	 * scaling.
	 */
	private static Transform[] transforms = new Transform[7];

	private static Texture2D tableTexture, headTexture, bodyTexture;

	/**
	 * Created once by loadArenas; loadTable adds the table only if this exists, so loadArenas must
	 * come first for the table to be drawn.
	 */
	private static Group arenaGroup = null;

	private static Mesh placeholderMesh = null;

	private static Mesh tableMesh = null;

	/**
	 * Index 0 is the player world from player.m3g, index 1 the cue world from cue.m3g.
	 */
	private static Object3D[] models = new Object3D[2];

	private static Appearance headAppearance;

	/**
	 * Shared by the two player body meshes and the cue mesh, so the texture set in
	 * changePlayerTexture shows on all three.
	 */
	public static Appearance playerAppearance;

	/**
	 * The -1 sentinels make the first changePlayerTexture call always load.
	 */
	private static int currentPlayerId = -1;

	private static int currentImageOffset = -1;

	/**
	 * Each row holds four 2D points as eight shorts, so quadVertexArray and texVertexArray below
	 * get 4 vertices each.
	 */
	private static final short[][] quadCoords = {
		{0, 64, 32, 64, 32, 0, 0, 0},
		{32, 64, 64, 64, 64, 0, 32, 0}
	};

	/**
	 * Number of ball meshes actually built; initBallMeshes leaves it at 2, and the level-of-detail
	 * loops start from ballLevelCount - 1.
	 */
	private static int ballLevelCount = 0;
	private static int ballLevelLimit = 0;
	private static int gridRingCount = 0;

	/**
	 * Index 0 is the finest mesh (29 vertices) and index 1 the coarser one (13); index 2 is never
	 * built.
	 */
	private static Mesh[] ballMeshes = new Mesh[3];
	private static Mesh[] gridMeshes = new Mesh[3];

	private final static int stripIndexData[] = {
		0, 1, 3, 2
	};

	private static VertexBuffer[] ballVertexBuffers = new VertexBuffer[3];
	private static IndexBuffer[] ballIndexBuffers = new IndexBuffer[3];

	/**
	 * Per-ball rotation state accumulated by rotatePieceTransform.
	 */
	private static Transform[] pieceTransforms = new Transform[17];
	private static Transform scratchTransform = new Transform();

	private static VertexBuffer highlightVertexBuffer = new VertexBuffer();
	private static IndexBuffer highlightIndexBuffer;
	private static VertexBuffer markerVertexBuffer = new VertexBuffer();
	private static IndexBuffer markerIndexBuffer;
	private static VertexBuffer[] gridVertexBuffers = new VertexBuffer[3];
	private static IndexBuffer[] gridIndexBuffers = new IndexBuffer[3];

	private static Mesh highlightMesh;
	private static Mesh markerMesh;

	private static VertexArray cursorVertexArray = new VertexArray(4, 2, 2);
	private static VertexArray quadVertexArray = new VertexArray(quadCoords[0].length / 2, 2, 2);
	private static VertexArray texVertexArray = new VertexArray(quadCoords[1].length / 2, 2, 2);

	public static VertexBuffer ringVertexBuffer;
	public static IndexBuffer ringIndexBuffer;
	public static Mesh ringMesh;

	/**
	 * Per-ball results of the first pass in renderBalls, read by its second pass.
	 */
	private static boolean ballVisible[] = new boolean[17];
	private static int ballLevel[] = new int[17];
	private static int ballClampLevel[] = new int[17];

	/**
	 * Scoped light index of the light-cycle icon; starting at 10 makes the first advance land on
	 * 11.
	 */
	private static int lightCycleIndex = 10;
	private static int lightCycleTimer = 0;
	/**
	 * The icon moves on once lightCycleTimer exceeds this, so with 10 it advances every 11 frames.
	 */
	private static int lightCycleLimit = 10;

	static {
		final String spriteImagePaths[] = {
			"/shading2.png",
			"/highlight2.png"
		};

		final short vertexData[] = {-700, -700, 0, 700, -700, 0, 700, 700, 0, -700, 700, 0};
	}

	/**
	 * Creates the Graphics3D, the camera, all 19 lights, the transforms, the table texture and
	 * highlight appearance 8; any failure is swallowed, leaving later fields null.
	 */
	public final static void initScene(int screenWidth, int screenHeight) {
		try {
			graphics3D = Graphics3D.getInstance();
			CameraDirector.reset();
			CameraHelper.applyCamera(graphics3D, screenWidth, screenHeight);
			lightCount = 0;
			// Lights are registered in order, so their indices are 0 ambient, 1 to 17 scoped, 18
			// key.
			graphics3D.resetLights();
			ambientLight = new Light();
			{
				ambientLight.setColor(0xCACACA);
				ambientLight.setIntensity(0.9f);
				ambientLight.setMode(Light.AMBIENT);
				ambientLight.setRenderingEnable(true);
				// Scope 0x20000 matches the table mesh, so this light reaches the table but none
				// of the per-ball scopes 1 << 0 to 1 << 16.
				ambientLight.setScope(RIGHT << 16);
				graphics3D.addLight(ambientLight, null);
				++lightCount;
			}
			scopedLights = new Light[17];
			for (int i = 0; i < 17; ++i) {
				scopedLights[i] = new Light();
				scopedLights[i].setScope((1 << i));
				scopedLights[i].setMode(Light.AMBIENT);
				scopedLights[i].setIntensity(0.9f);
				graphics3D.addLight(scopedLights[i], null);
				++lightCount;
			}
			keyLight = new Light();
			{
				keyLight.setColor(0xFAF9BB);
				keyLight.setIntensity(1.0f);
				keyLight.setMode(Light.DIRECTIONAL);
				keyLight.setRenderingEnable(true);
				// Scope 0x40000 is bit 18, which the ball meshes carry when built; render() swaps
				// this light in and out of its slot through setLight.
				keyLight.setScope(RIGHT << 17);
				graphics3D.addLight(keyLight, transforms[4]);
				++lightCount;
			}
			// The transforms are created only here, so every later method relies on initScene
			// having reached this point.
			for (int i = 0; i < 7; i++) {
				transforms[i] = new Transform();
			}
			for (int i = 0; i < 17; i++) pieceTransforms[i] = new Transform();
			transforms[4].setIdentity();
			System.gc();
			Image tmpImage = Image.createImage("/tabletex.png");
			System.gc();
			tableTexture = new Texture2D(new Image2D(Image2D.RGB, tmpImage));
			polygonMode.setShading(PolygonMode.SHADE_FLAT);
			{
				polygonMode.setTwoSidedLightingEnable(false);
				polygonMode.setPerspectiveCorrectionEnable(false);
				polygonMode.setCulling(PolygonMode.CULL_BACK);
				compositingModes[5] = new CompositingMode();
				// Modulate blending multiplies the highlight into what lies behind it, and the
				// depth offset biases it ahead of the coplanar surface.
				compositingModes[5].setBlending(CompositingMode.MODULATE);
				compositingModes[5].setDepthOffset((lightDepthOffset[0]), (lightDepthOffset[1]));
				appearances[8] = new Appearance();
				appearances[8].setCompositingMode(compositingModes[5]);
				appearances[8].setPolygonMode(polygonMode);
			}
		} catch (Throwable t) {
			;
		}
	}

	/**
	 * Builds the ball disc meshes at several detail levels, along with appearances 0 and 6 and the
	 * translucent compositing mode 7; errors are swallowed.
	 */
	public static final void initBallMeshes() {
		try {
			shadowPolygonMode.setPerspectiveCorrectionEnable(false);
			shadowPolygonMode.setTwoSidedLightingEnable(false);
			shadowPolygonMode.setCulling(PolygonMode.CULL_BACK);

			compositingModes[1] = new CompositingMode();
			compositingModes[1].setBlending(CompositingMode.REPLACE);
			compositingModes[1].setDepthOffset((shadowDepthOffset[0]), (shadowDepthOffset[1]));

			compositingModes[7] = new CompositingMode();
			// Mode 7 blends by alpha and writes no depth, so translucent guide balls do not hide
			// what is drawn after them.
			compositingModes[7].setBlending(CompositingMode.ALPHA);
			compositingModes[7].setDepthWriteEnable(false);
			compositingModes[7].setAlphaWriteEnable(true);

			appearances[0] = new Appearance();
			appearances[0].setCompositingMode(compositingModes[1]);
			appearances[0].setPolygonMode(shadowPolygonMode);

			compositingModes[6] = new CompositingMode();
			compositingModes[6].setBlending(CompositingMode.REPLACE);
			compositingModes[6].setDepthOffset((overlayDepthOffset[0]), (overlayDepthOffset[1]));

			appearances[6] = new Appearance();
			appearances[6].setCompositingMode(compositingModes[6]);
			appearances[6].setPolygonMode(shadowPolygonMode);

			ballLevelCount = 0;

			for (int i = 0; i < 3; i++) {
				// ringCount falls 3, 2, 1, and vertexCount is 1 centre plus
				// 4·(1+2+…+2^(ringCount-1)) = 2^ringCount·4 − 4 + 1, giving 29 for three rings and
				// 13 for two.
				int ringCount = 3 - i;
				int vertexCount = MathUtil.pow(2, ringCount);
				vertexCount = vertexCount * 4 - 4 + 1;

				GeometryBuilder.begin(vertexCount, false, 0, 0, 1.0f, true);

				// With a single ring no mesh is built: the third level is skipped after begin, so
				// ballMeshes[2] stays null and ballLevelCount ends at 2.
				if (ringCount < 2) {
					continue;
				}

				GeometryBuilder.addVertex(0, 0, 0, 0, 0, -1.0f);

				for (int ringIndex = 0; ringIndex < ringCount; ringIndex++) {
					// Ring k holds 4·2^k vertices (4, 8, 16), spread evenly around the circle at
					// the radius from ringRadii.
					int ringVertexCount = MathUtil.pow(2, ringIndex);
					ringVertexCount *= 4;
					float radius = GeometryBuilder.ringRadii[ringCount - 1][ringIndex];

					for (int j = 0; j < ringVertexCount; j++) {
						float angle = (j * ((float) Math.PI * 2.0f)) / ringVertexCount;
						float x = ((float) Math.sin(angle) * radius);
						float y = ((float) Math.cos(angle) * radius);
						// Positions are scaled by 5.46875, while the normal keeps x and y and
						// takes z = −sqrt(1 − x² − y²), so the flat disc is shaded like the face
						// of a sphere looking along −z.
						GeometryBuilder.addVertex(x * 5.46875f, y * 5.46875f, 0, x, y, (float) -Math.sqrt(1.0f - (y * y + x * x)));
					}
				}

				ballLevelCount++;

				GeometryBuilder.buildRings(ringCount);
				VertexArray vertices = new VertexArray(GeometryBuilder.vertexCount(), 3, 2);
				vertices.set(0, GeometryBuilder.vertexCount(), GeometryBuilder.positions());
				VertexArray normals = new VertexArray(GeometryBuilder.vertexCount(), 3, 1);
				normals.set(0, GeometryBuilder.vertexCount(), GeometryBuilder.normals());
				ballVertexBuffers[i] = new VertexBuffer();
				// The 1/128 scale maps the short positions back to scene units.
				ballVertexBuffers[i].setPositions(vertices, 0.0078125f, null);
				ballVertexBuffers[i].setNormals(normals);
				ballIndexBuffers[i] = new TriangleStripArray(GeometryBuilder.stripIndices(), GeometryBuilder.stripLengths());

				ballMeshes[i] = new Mesh(ballVertexBuffers[i], ballIndexBuffers[i], appearances[0]);
				// 0x60000 covers bits 17 and 18 (ambient and key light); renderBalls overrides it
				// with one ball's bit before each draw.
				ballMeshes[i].setScope(393216);
				appearances[0].setMaterial(vertexMaterial);

				// Must follow setPositions, because shadeVertices reads the vertex count from the
				// buffer.
				shadeVertices(ballVertexBuffers[i], GeometryBuilder.positions());

				GeometryBuilder.reset();
			}
			vertexMaterial.setColor(Material.AMBIENT, 0xFFFFFFFF);
			// With tracking on, the per-vertex grey supplies the material colour, so a ball's
			// brightness follows that gradient while its scoped light gives the hue.
			vertexMaterial.setVertexColorTrackingEnable(true);
		} catch (Throwable t) {
		}
	}

	// Gives each vertex a grey level that fades with its distance from the vertex nearest to a fixed light point.
	private final static void shadeVertices(VertexBuffer vertexBuffer, short[] coords) {
		int vertexCount = vertexBuffer.getVertexCount();
		VertexArray vertexColors = new VertexArray(vertexCount, 3, 1);
		byte colorBytes[] = new byte[vertexCount * 3];
		float lightSize = 0.7f;
		float angleRad = 3.4557521f;
		float closest = Float.MAX_VALUE;
		int closestVertex = 0;
		Vector4Float point = new Vector4Float((float) Math.sin(angleRad) * 5.46875f * LIGHT_OFFSET_DEFAULT_SCALE * lightSize, (float) Math.cos(angleRad) * 5.46875f * LIGHT_OFFSET_DEFAULT_SCALE * lightSize, 0);

		// The first pass finds the vertex nearest the fixed point in x and y only; the fade is
		// then measured from that vertex, so the brightest spot always lies on the mesh.
		for (int i = vertexCount - 1; i >= 0; --i) {
			final float distance = (float) Math.sqrt((point.x - coords[i * 3]) * (point.x - coords[i * 3]) + (point.y - coords[i * 3 + 1]) * (point.y - coords[i * 3 + 1]));

			if (distance < closest) {
				closest = distance;
				closestVertex = i;
			}
		}

		point.set(coords[closestVertex * 3], coords[closestVertex * 3 + 1], coords[closestVertex * 3 + 2]);

		for (int i = vertexCount - 1; i >= 0; --i) {
			// Grey = (1 − d/1400)·255: a vertex at d = 0 gets 255, one at d = 700 gets 127, and
			// anything 1400 or more away goes negative and is clamped to 0.
			int color = (int) ((1f - (float) Math.sqrt((point.x - coords[i * 3]) * (point.x - coords[i * 3]) + (point.y - coords[i * 3 + 1]) * (point.y - coords[i * 3 + 1])) / 1400) * 0xFF);

			if (color < 0) {
				color = 0x00;
			}
			// Values up to 255 are stored through a byte cast; M3G reads the bit pattern as an
			// unsigned colour component.
			colorBytes[i * 3] = (byte) color;
			colorBytes[i * 3 + 1] = (byte) color;
			colorBytes[i * 3 + 2] = (byte) color;
		}

		vertexColors.set(0, vertexCount, colorBytes);
		vertexBuffer.setColors(vertexColors);
	}

	/**
	 * Builds the grid fans with appearance 1: segmentCount runs 16, 8, 4 and only counts of 8 or
	 * more are built, so gridMeshes[0] has 17 vertices, gridMeshes[1] has 9, gridMeshes[2] stays
	 * null and gridRingCount ends at 2.
	 */
	public static final void initGrid() {
		try {
			compositingModes[0] = new CompositingMode();
			compositingModes[0].setBlending(CompositingMode.MODULATE);
			compositingModes[0].setDepthOffset((decalDepthOffset[0]), (decalDepthOffset[1]));
			// Fragments with alpha below 0.1 are discarded.
			compositingModes[0].setAlphaThreshold(0.1f);
			appearances[1] = new Appearance();
			appearances[1].setCompositingMode(compositingModes[0]);
			appearances[1].setPolygonMode(polygonMode);
			gridRingCount = 0;

			int maxSegments;
			for (int i = 0; i < 3; i++) {
				maxSegments = 16;
				int segmentCount = maxSegments >> i;
				if (segmentCount >= 8) {
					GeometryBuilder.begin(segmentCount + 1, false, 0, 0, 1.0f, true);
					GeometryBuilder.addVertex(0, 0, 0, 0, 0, -1.0f);

					for (int segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++) {
						float a = (segmentIndex * ((float) Math.PI * 2.0f)) / segmentCount;
						float x = ((float) Math.sin(a));
						float y = ((float) Math.cos(a));
						GeometryBuilder.addVertex(x * 5.46875f, y * 5.46875f, 0, x, y, 0);
					}

					gridRingCount++;
					GeometryBuilder.finish();
					VertexArray vertices = new VertexArray(GeometryBuilder.vertexCount(), 3, 2);
					vertices.set(0, GeometryBuilder.vertexCount(), GeometryBuilder.positions());
					VertexArray normals = new VertexArray(GeometryBuilder.vertexCount(), 3, 1);
					normals.set(0, GeometryBuilder.vertexCount(), GeometryBuilder.normals());
					gridVertexBuffers[i] = new VertexBuffer();
					gridVertexBuffers[i].setPositions(vertices, 0.0078125f, null);
					gridVertexBuffers[i].setNormals(normals);
					gridIndexBuffers[i] = new TriangleStripArray(GeometryBuilder.stripIndices(), GeometryBuilder.stripLengths());
					// No per-vertex colours are set, so this default grey colours every vertex.
					gridVertexBuffers[i].setDefaultColor(0xFF808080);
					gridMeshes[i] = new Mesh(gridVertexBuffers[i], gridIndexBuffers[i], appearances[1]);
					GeometryBuilder.reset();
				}

			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Loads the player and cue worlds and gives the meshes found by user ID the shared
	 * appearances; a missing ID makes the cast or call throw, and the rest is skipped silently.
	 */
	public static final void loadModels() {
		try {
			models[0] = loadModel("/player.m3g", 0);
			playerAppearance = new Appearance();
			playerAppearance.setPolygonMode(polygonMode);
			// One compositing mode object serves both the player and head appearances, so a change
			// to it affects both.
			CompositingMode opaqueCompositing = new CompositingMode();
			opaqueCompositing.setBlending(CompositingMode.REPLACE);
			playerAppearance.setCompositingMode(opaqueCompositing);
			playerAppearance.setMaterial(new Material());
			playerAppearance.getMaterial().setColor(Material.AMBIENT, 0xCDCDCD);
			playerAppearance.getMaterial().setColor(Material.DIFFUSE, 0xFFCDCDCD);

			((Mesh) models[0].find(147)).setAppearance(0, playerAppearance);

			((Mesh) models[0].find(149)).setAppearance(0, playerAppearance);

			headAppearance = new Appearance();
			headAppearance.setPolygonMode(polygonMode);

			headAppearance.setCompositingMode(opaqueCompositing);

			headAppearance.setMaterial(new Material());
			headAppearance.getMaterial().setColor(Material.AMBIENT, 0xFFFFFF);
			headAppearance.getMaterial().setColor(Material.DIFFUSE, 0xFFFFFFFF);
			((Mesh) models[0].find(151)).setAppearance(0, headAppearance);

			// The cue mesh also takes playerAppearance, so it shows the body texture set in
			// changePlayerTexture.
			models[1] = loadModel("/cue.m3g", 0);
			{
				((Mesh) models[1].find(21)).setAppearance(0, playerAppearance);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * The body runs only while tableMesh is null, so once the table is built, further calls do
	 * nothing.
	 */
	public static final void loadTable() {
		try {

			if (tableMesh == null) {
				transforms[2].setIdentity();
				transforms[2].postRotate(90f, 0f, 0f, 1f);
				transforms[2].postRotate(-90f, 1f, 0f, 0f);
				final float scalar = 3.5f;
				transforms[2].postScale(scalar, 3.2f, scalar);
				Image tmpImage = Image.createImage("/tabletex.png");
				System.gc();
				tableTexture = new Texture2D(new Image2D(Image2D.RGB, tmpImage));
				int textureUnit = 0;

				Object3D world = loadModel("/table.m3g", 0);
				// The mesh is detached from the loaded world because an M3G node may have only one
				// parent, and it is re-added under arenaGroup below.
				tableMesh = (Mesh) world.find(22);
				((Group) world).removeChild(tableMesh);

				// Overrides the loaded appearance: table texture on unit 0, white ambient, opaque
				// blending and the shared flat-shaded polygon mode.
				tableMesh.getAppearance(0).setTexture(textureUnit, tableTexture);
				tableMesh.getAppearance(0).getMaterial().setColor(Material.AMBIENT, 0xFFFFFF);
				tableMesh.getAppearance(0).getCompositingMode().setBlending(CompositingMode.REPLACE);
				tableMesh.getAppearance(0).setPolygonMode(polygonMode);

				transforms[3].setIdentity();
				// Stretches the table by 1.4 along its local y.
				transforms[3].postScale(1, 1.4f, 1f);
				tableMesh.setTransform(transforms[3]);

				// Scope 0x20000 lets only the ambient light reach the table.
				tableMesh.setScope(RIGHT << 16);
				if (arenaGroup != null) {
					arenaGroup.addChild(tableMesh);
				}
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Creates arenaGroup and its transform on the first call only; each call loads arenas.m3g and
	 * drops the result.
	 */
	public static final void loadArenas() {
		try {
			if (arenaGroup == null) {
				arenaGroup = new Group();
				// transforms[2] turns the group 90° about z, then −90° about x, and scales it 3.5
				// × 3.2 × 3.5; renderArenaGroup draws with it.
				transforms[2].setIdentity();
				transforms[2].postRotate(90f, 0f, 0f, 1f);
				transforms[2].postRotate(-90f, 1f, 0f, 0f);
				final float scalar = 3.5f;
				transforms[2].postScale(scalar, 3.2f, scalar);
			}
			System.gc();
			Object3D world = loadModel("/arenas.m3g", 0);
			world = null;
			System.gc();
		} catch (Throwable t) {
		}
	}

	public static final void initMarker() {
		try {

			uiMaterial.setColor(Material.AMBIENT, 0xFFFFFF);
			uiMaterial.setColor(Material.DIFFUSE, 0xFFFFFFFF);
			uiMaterial.setColor(Material.SPECULAR, (0x202020));
			compositingModes[2] = new CompositingMode();
			compositingModes[2].setBlending(CompositingMode.REPLACE);
			compositingModes[2].setDepthWriteEnable(true);
			compositingModes[2].setDepthOffset((markerDepthOffset[0]), (markerDepthOffset[1]));
			compositingModes[2].setAlphaWriteEnable(false);

			appearances[5] = new Appearance();
			appearances[5].setCompositingMode(compositingModes[2]);
			appearances[5].setPolygonMode(polygonMode);
			appearances[5].setMaterial(uiMaterial);

			// The points (0, 1400), (700, 0) and (−700, 0) become, after the 1/128 scale, a
			// triangle 10.9375 tall and 10.9375 wide with its base on the origin; the height
			// equals the dash spacing in renderAimGuide, so dashes sit tip to base.
			final short[] vertexData = {0, 1400, 0, 700, 0, 0, -700, 0, 0};

			VertexArray vertices = new VertexArray(vertexData.length / 3, 3, 2);
			vertices.set(0, vertexData.length / 3, vertexData);

			VertexArray normals = new VertexArray(vertexData.length / 3, 3, 2);
			final short[] normalData = {0, -128, 0, 0, -128, 0, 0, -128, 0};
			normals.set(0, vertexData.length / 3, normalData);

			final int[] index = new int[] {0, 1, 2};
			// One strip of three indices, that is a single triangle.
			final int[] stripIndex = new int[] {3};

			markerIndexBuffer = new TriangleStripArray(index, stripIndex);
			markerVertexBuffer = new VertexBuffer();
			markerVertexBuffer.setPositions(vertices, 0.0078125f, null);
			markerVertexBuffer.setNormals(normals);
			markerVertexBuffer.setDefaultColor(0xffffffff);

			markerMesh = new Mesh(markerVertexBuffer, markerIndexBuffer, appearances[5]);
		} catch (Throwable t) {
		}

	}

	/**
	 * Loads a file and returns one root: with index 0 the lowest-indexed object whose class name
	 * ends in World, with index 1 the lowest ending in Group, and element 0 when none matches.
	 */
	private final static Object3D loadModel(String name, int index) {
		System.gc();
		Object3D[] allObjects = null;
		int found = 0;

		try {
			allObjects = Loader.load(name);
			// Scanning from the end means the last assignment, and so the result, is the lowest
			// matching index.
			for (int i = allObjects.length - 1; i >= 0; i--) {

				String className = allObjects[i].getClass().getName();
				if (className.endsWith("World") && index == 0) {
					found = i;
				} else if (className.endsWith("Group") && index == 1) {
					found = i;
				}
			}
		} catch (Throwable t) {
		}

		// If Loader.load throws, allObjects stays null and this line throws to the caller, whose
		// own catch absorbs it.
		return allObjects[found];
	}

	/**
	 * Replaces the head texture with the player's head image and loads the body texture once; both
	 * are nearest-filtered and clamped.
	 */
	public static void changePlayerTexture(int playerId, int imageOffset) {
		// After the first call currentImageOffset only ever holds 0, so this early return fires
		// only for imageOffset 0 with an unchanged playerId.
		if (currentPlayerId == playerId && currentImageOffset == imageOffset) {
			return;
		}

		currentPlayerId = playerId;

		// Only body texture 0 is used, whatever offset is passed in.

		if (0 != currentImageOffset) {
			currentImageOffset = 0;

			// The body texture is built only while it is null, so it is loaded once and reused for
			// later players.
			if (bodyTexture == null) {
				try {
					playerAppearance.setTexture(0, null);
					bodyTexture = null;
					System.gc();
					final Image2D bodyImage = new Image2D(Image2D.RGB, Image.createImage(new StringBuffer().append("/body").append(0).append(".png").toString()));
					bodyTexture = new Texture2D(bodyImage);
					bodyTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
					bodyTexture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
					playerAppearance.setTexture(0, bodyTexture);
				} catch (Throwable t) {
				}
			}
		}

		try {
			// The previous head texture is unhooked and released, and gc run, before the next one
			// is decoded, so the two are not held together.
			headAppearance.setTexture(0, null);
			headTexture = null;
			System.gc();
			// The file is "/head" + Avatars.headNames[playerId] + ".png"; a bad playerId or file
			// throws here and leaves the head untextured, since its texture was already cleared.
			final Image2D headImage = new Image2D(Image2D.RGB, Image.createImage(new StringBuffer().append("/head").append(Avatars.headNames[playerId]).append(".png").toString()));
			headTexture = new Texture2D(headImage);
			headTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
			headTexture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
			headAppearance.setTexture(0, headTexture);
		} catch (Throwable t) {

		}
	}

	/**
	 * Post operations multiply on the right, so vertices are scaled by 0.5 first, then moved 15
	 * along local x when isBeam, rotated about y by −orientation.z and about x by orientation.x,
	 * and finally placed at position.
	 */
	public final static void setPlayerTransform(Vector4Float orientation, Vector4Float position, boolean isBeam) {
		transforms[0].setIdentity();
		transforms[0].postTranslate(position.x, position.y, position.z);
		transforms[0].postRotate(orientation.x, 1f, 0f, 0f);
		transforms[0].postRotate(-orientation.z, 0f, 1f, 0f);
		if (isBeam) {
			transforms[0].postTranslate(15f, 0, 0f);
		}
		transforms[0].postScale(0.5f, 0.5f, 0.5f);
	}

	/**
	 * Pre-multiplies: the new transform is R·old, so this rotation is applied after what the piece
	 * transform already does, about the parent's axes rather than the piece's own.
	 */
	public final static void rotatePieceTransform(float angle, Vector4Float axis, int ballIndex) {
		scratchTransform.setIdentity();
		scratchTransform.postRotate(angle, axis.x, axis.y, axis.z);
		scratchTransform.postMultiply(pieceTransforms[ballIndex]);
		pieceTransforms[ballIndex].set(scratchTransform);
	}

	/**
	 * Rebuilds the power highlight as a 32-segment fan of radius 82.03125·PoolGame.power around
	 * the cue tip, with each rim point clamped to ±121.09375 by ±245.3125; positions are stored
	 * relative to the cue tip because renderHighlight translates the mesh there.
	 */
	public final static void buildHighlightMesh() {
		int segments = 32;
		GeometryBuilder.begin(segments + 1, false, 0, 0, 127.0f, true);
		final float ox = PoolGame.cueTip.x;
		final float oy = PoolGame.cueTip.y;
		GeometryBuilder.addVertex(0, 0, 0, 0, 0, -1.0f);

		final float radius = 82.03125f * PoolGame.power;

		for (int i = 0; i < segments; i++) {
			float a = (i * ((float) Math.PI * 2)) / segments;
			float sin = (float) Math.sin(a);
			float cos = (float) Math.cos(a);
			// Clamping is done in absolute coordinates before ox and oy are subtracted again: with
			// ox = 100, radius 50 and sin = 1, x = 150 clamps to 121.09375 and is stored as
			// 21.09375.
			float x = (sin * radius + ox);
			float y = (cos * radius + oy);

			final float SIZEX = 121.09375f;
			final float SIZEY = 245.3125f;

			if (x > SIZEX) {
				x = SIZEX;
			} else if (x < -SIZEX) {
				x = -SIZEX;
			}

			if (y > SIZEY) {
				y = SIZEY;
			} else if (y < -SIZEY) {
				y = -SIZEY;
			}

			// Rim normals point inward, along (−sin, −cos).
			GeometryBuilder.addEdgeVertex(x - ox, y - oy, 0, -sin, -cos, 0);
		}
		GeometryBuilder.finish();

		VertexArray vertices = new VertexArray(GeometryBuilder.vertexCount(), 3, 2);
		vertices.set(0, GeometryBuilder.vertexCount(), GeometryBuilder.positions());
		VertexArray normals = new VertexArray(GeometryBuilder.vertexCount(), 3, 1);
		normals.set(0, GeometryBuilder.vertexCount(), GeometryBuilder.normals());

		// The old buffers are dropped and collected before the new ones are allocated, so two sets
		// are not alive together.
		highlightVertexBuffer = null;
		highlightIndexBuffer = null;
		System.gc();

		highlightVertexBuffer = new VertexBuffer();
		highlightVertexBuffer.setPositions(vertices, 0.0078125f, null);
		highlightVertexBuffer.setNormals(normals);
		highlightIndexBuffer = new TriangleStripArray(GeometryBuilder.stripIndices(), GeometryBuilder.stripLengths());

		highlightVertexBuffer.setDefaultColor(0xFF808080);

		// Uses appearance 8 from initScene, so initScene must already have run.
		highlightMesh = new Mesh(highlightVertexBuffer, highlightIndexBuffer, appearances[8]);

		GeometryBuilder.reset();
		System.gc();
	}

	/**
	 * Only the player model is advanced to the given time.
	 */
	public final static void animateModels(int time) {
		if (models != null) {
			models[0].animate(time);
		}
	}

	/**
	 * An M3G directional light shines along its local −z; turning it 180° about x makes the key
	 * light shine along +z.
	 */
	private static void resetKeyLightTransform() {
		transforms[4].setIdentity();
		transforms[4].postRotate(180.0f, 1.0f, 0.0f, 0.0f);
	}

	/**
	 * Tilts the key light by the negated camera pitch; render() uses this for the
	 * parallel-projected light-cycle icon.
	 */
	private static void setKeyLightTransform() {
		transforms[4].setIdentity();
		transforms[4].postRotate(-CameraHelper.getPitch(), 1.0f, 0.0f, 0.0f);
	}

	/**
	 * Both ambient and key light get 0.2 + 0.8·brightness: 0 gives 0.2, 0.5 gives 0.6, 1 gives
	 * 1.0; the 17 scoped ball lights stay at 0.9.
	 */
	public static final void setLightIntensity(float brightness) {
		ambientLight.setIntensity(0.2f + 0.8f * brightness);
		keyLight.setIntensity(0.2f + 0.8f * brightness);
	}

	/**
	 * Builds a half-transparent fan with the given number of segments, using appearance 3: rim
	 * positions are x·900 in short units, which the 1/128 scale turns into a radius of 7.03125,
	 * and rim normals point inward with length about 0.99.
	 */
	public final static void buildRingMesh(int segments) {
		GeometryBuilder.begin(segments + 1, false, 0, 0, 127.0f, true);
		GeometryBuilder.addVertex(0, 0, 0, 0, 0, -127.0f);
		for (int i = 0; i < segments; i++) {
			float a = (i * ((float) Math.PI * 2)) / segments;
			float x = ((float) Math.sin(a));
			float y = ((float) Math.cos(a));
			GeometryBuilder.addVertex((int) (x * 3.515625f * 256.0f), (int) (y * 3.515625f * 256.0f), 0, -(x * 127.0f * 0.0078125f), -(y * 127.0f * 0.0078125f), 0);
		}
		GeometryBuilder.finish();

		VertexArray vertices = new VertexArray(GeometryBuilder.vertexCount(), 3, 2);
		vertices.set(0, GeometryBuilder.vertexCount(), GeometryBuilder.positions());
		VertexArray normals = new VertexArray(GeometryBuilder.vertexCount(), 3, 1);
		normals.set(0, GeometryBuilder.vertexCount(), GeometryBuilder.normals());
		ringVertexBuffer = new VertexBuffer();
		ringVertexBuffer.setPositions(vertices, 0.0078125f, null);
		ringVertexBuffer.setNormals(normals);
		ringIndexBuffer = new TriangleStripArray(GeometryBuilder.stripIndices(), GeometryBuilder.stripLengths());

		ringVertexBuffer.setDefaultColor(0xFF4040FF);
		ringMesh = new Mesh(ringVertexBuffer, ringIndexBuffer, appearances[3]);
		ringMesh.setAlphaFactor(0.5f);
		GeometryBuilder.reset();
	}

	/**
	 * Places the highlight mesh at the cue tip, the point its positions were built around.
	 */
	private final static void renderHighlight() {
		transforms[5].setIdentity();
		transforms[5].postTranslate(PoolGame.cueTip.x, PoolGame.cueTip.y, 0);
		graphics3D.render(highlightMesh, transforms[5]);
	}

	/**
	 * Projects the cue ball to the screen and draws image 3 centred there, or image 4 while
	 * PoolMatch.placementValid is false.
	 */
	public final static void drawCueBallIcon(Graphics g) {
		final Vector4Int screenPoint = new Vector4Int();
		CameraHelper.projectToScreen(PoolGame.balls[0].position, screenPoint);
		int imageIndex = 3;

		if (!PoolMatch.placementValid) {
			imageIndex = 4;
		}
		g.drawImage(Control.images[imageIndex], screenPoint.x, screenPoint.y, Graphics.VCENTER | Graphics.HCENTER);
	}

	private final static void renderBalls() {
		// Appearance 0 is shared with renderAimGuide, which switches it to the alpha mode, so the
		// opaque mode is restored here every frame.
		appearances[0].setCompositingMode(compositingModes[1]);
		ballMeshes[0].setAlphaFactor(1f);

		for (int i = BallSet.activeCount - 1; i >= 0; --i) {
			// && binds tighter than ||: a ball is hidden when it is out of play, or when gameMode
			// is 10 and it is not PoolMatch.nextBallIndex.
			if (BallSet.gameMode == 10 && i != PoolMatch.nextBallIndex || !PoolGame.ballInPlay[i]) {
				ballVisible[i] = false;
				continue;
			}
			ballVisible[i] = true;
			// Level of detail starts at the coarsest mesh and drops to any level whose
			// ringOffsets[3] threshold exceeds the ball's distance; with two meshes only level 0
			// is tested, so a distance below ringOffsets[3][0] picks the 29-vertex mesh and any
			// other distance the 13-vertex one.
			ballLevel[i] = ballLevelCount - 1;
			ballClampLevel[i] = ballLevelLimit - 1;

			for (int level = ballLevel[i] - 1; level >= 0; --level) {
				if (PoolGame.ballDistances[i] < GeometryBuilder.ringOffsets[3][level]) {
					ballLevel[i] = level;
					ballClampLevel[i] = level;
				}
			}

			if (ballClampLevel[i] >= ballLevelLimit) {
				ballClampLevel[i] = (ballLevelLimit - 1);
			}
		}

		for (int i = BallSet.activeCount - 1; i >= 0; --i) {
			if (ballVisible[i] == false) {
				continue;
			}

			Ball ball = PoolGame.balls[i];

			// The ball whose index is 1 is lit white; every other ball's light takes its argb
			// without the alpha byte, overriding the colour render() set.
			if (ball.index == 1) {
				scopedLights[i].setColor(0xFFFFFFFF);
			} else {
				scopedLights[i].setColor(ball.argb & 0xFFFFFF);
			}

			// Translating to the ball and then applying the camera rotation turns the disc toward
			// the camera; the extra 180° about x flips its −z-facing side to +z.
			transforms[5].setIdentity();
			transforms[5].postTranslate(ball.position.x, ball.position.y, ball.position.z);
			// transforms[6] keeps only the translation, taken before the rotation.
			transforms[6].set(transforms[5]);
			transforms[5].postMultiply(CameraHelper.getRotation());
			transforms[5].postRotate(180, 1, 0, 0);

			// The shared mesh gets this ball's bit before each draw, so only scopedLights[i]
			// lights it.
			ballMeshes[ballLevel[i]].setScope((1 << i));
			graphics3D.render(ballMeshes[ballLevel[i]], transforms[5]);
		}
	}

	/**
	 * Draws a small ball icon that stays fixed to the camera: placed at the camera, turned with
	 * it, offset by (−17.5, 17.5, −5) in camera axes and scaled by 0.4, with its colour set by
	 * which scoped light its scope selects.
	 */
	private final static void renderLightCycle() {
		final int ballMask = PoolMatch.ballMask;
		final Vector4Float camPos = CameraHelper.getCameraPosition();
		transforms[5].setIdentity();
		transforms[5].postTranslate(camPos.x, camPos.y, camPos.z);
		transforms[5].postMultiply(CameraHelper.getRotation());
		transforms[5].postTranslate(-17.5f, 17.5f, -5);
		transforms[5].postRotate(180, 1, 0, 0);
		transforms[6].set(transforms[5]);

		// With bit 0x40000000 in ballMask, the index steps through 11 to 16 each time the timer
		// passes lightCycleLimit, wrapping from 17 back to 11.
		if ((ballMask & 0x40000000) != 0) {
			lightCycleTimer += 1;
			if (lightCycleTimer > lightCycleLimit) {
				lightCycleIndex++;
				if (lightCycleIndex >= 17 || lightCycleIndex < 10) {
					lightCycleIndex = 11;
				}
				lightCycleTimer = 0;
			}
		} else if ((ballMask & 0x10000000) != 0) {
			// With bit 0x10000000 the index follows ballOnValue + 9 (ballOnValue 2 gives light
			// 11), and the icon is skipped when that falls outside 0 to 16.
			PoolMatch.setBallOnValue(-1);
			lightCycleIndex = (PoolMatch.ballOnValue + 9);
			if (lightCycleIndex >= 17 || lightCycleIndex < 0) {
				return;
			}
		} else {
			// Otherwise light 1 colours the icon.
			lightCycleIndex = 1;
		}

		ballMeshes[0].setScope((1 << lightCycleIndex));
		transforms[5].postScale(0.4f, 0.4f, 0.4f);

		graphics3D.render(ballMeshes[0], transforms[5]);
	}

	/**
	 * Draws the cue ball's rest position as a half-transparent disc; detail is chosen from camera
	 * distance against ten times the ringOffsets thresholds, and alpha is set back to 1 afterwards
	 * because the mesh is shared with renderBalls.
	 */
	private static void renderCursor() {
		int level = ballLevelCount - 1;

		for (int i = level - 1; i >= 0; --i) {
			if (CameraHelper.distanceToCamera(PoolGame.cueRestPosition) < GeometryBuilder.ringOffsets[3][i] * 10f) {
				level = i;
			}
		}

		ballMeshes[level].setAlphaFactor(0.5f);

		transforms[5].setIdentity();
		transforms[5].postTranslate(PoolGame.cueRestPosition.x, PoolGame.cueRestPosition.y, PoolGame.cueRestPosition.z);
		transforms[5].postMultiply(CameraHelper.getRotation());
		transforms[5].postRotate(180, 1, 0, 0);

		vertexMaterial.setColor(Material.DIFFUSE, PoolGame.balls[0].argb);
		graphics3D.render(ballMeshes[level], transforms[5]);

		ballMeshes[level].setAlphaFactor(1f);
	}

	private static void renderModels(boolean cueStickEnabled, boolean playerEnabled) {
		if (playerEnabled) {
			graphics3D.render((Node) models[0], transforms[0]);
		}

		if (cueStickEnabled) {
			// The cue is placed at the cue ball, stood up by −90° about x, turned to the aim by 90
			// + aimAngle about y, then moved along local x by 3 + powerCharge·40/1500·cueAnimScale
			// (powerCharge 1500 with scale 1 gives 43); the ×16 scale comes last in post order, so
			// it does not scale these offsets.
			transforms[1].setIdentity();
			transforms[1].postTranslate(PoolGame.balls[0].position.x, PoolGame.balls[0].position.y, PoolGame.balls[0].position.z);
			transforms[1].postRotate(-90f, 1f, 0f, 0f);
			transforms[1].postRotate(90f + PoolGame.aimAngle, 0f, 1f, 0f);
			transforms[1].postTranslate(3f + (PoolMatch.powerCharge * 40f / 1500f) * PoolGame.cueAnimScale, 5.46875f, 0f);
			transforms[1].postScale(16f, 16f, 16f);

			graphics3D.render((Node) models[1], transforms[1]);
		}
	}

	/**
	 * Draws a translucent ghost of the cue ball, a row of triangle dashes out from the cue ball
	 * along its collision normal and, when a target is selected, a row along the target's normal;
	 * temporary vectors come from the Vector4Float pool and are released at the end, and if
	 * anything throws first, render() resets the pool.
	 */
	private static void renderAimGuide(float aimSin, float aimCos) {
		int level = ballLevelCount - 1;

		for (int i = level - 1; i >= 0; --i) {
			if (CameraHelper.distanceToCamera(PoolGame.cueRestPosition) < GeometryBuilder.ringOffsets[3][i] * 10f) {
				level = i;
			}
		}

		// Switches shared appearance 0 to alpha blending without depth writes; renderBalls
		// switches it back on the next frame.
		appearances[0].setCompositingMode(compositingModes[7]);

		ballMeshes[level].setAlphaFactor(0.5f);

		final Ball cueBall = PoolGame.cueBall;
		final Vector4Float cueBallPos = cueBall.position;
		final int targetBallIndex = PoolMatch.selectedBall;
		final boolean targetBallSet = targetBallIndex != -1;

		final Vector4Float localNormal = Vector4Float.acquire();
		final Vector4Float localVelocity = Vector4Float.acquire();
		final Vector4Float targetNormal = Vector4Float.acquire();
		final Vector4Float closingVelocity = Vector4Float.acquire();

		localVelocity.x = aimSin;
		localVelocity.y = aimCos;
		localVelocity.z = 0;
		localVelocity.normalise();

		if (targetBallSet) {
			targetNormal.copyFrom(PoolGame.targetBalls[targetBallIndex].collisions.position);
			targetNormal.normalise();
			float alignment = localVelocity.dot(targetNormal);

			// The dash count is scaled by how well the aim lines up with the target normal and
			// written back: 10 dashes with alignment 0.35 become 3, and a result of 1 or less is
			// raised to 2 below.
			PoolGame.guideDashCount = (int) (PoolGame.guideDashCount * alignment);
		}

		if (PoolGame.guideDashCount <= 1) {
			PoolGame.guideDashCount = 2;
		}

		localNormal.copyFrom(cueBall.collisions.position);
		localNormal.normalise();

		final float dashSpacing = 10.9375f;

		transforms[5].setIdentity();
		transforms[5].postTranslate(cueBallPos.x, cueBallPos.y, cueBallPos.z);
		transforms[5].postMultiply(CameraHelper.getRotation());
		transforms[5].postRotate(180, 1, 0, 0);

		// Scope 1 selects scopedLights[0], the light coloured from ball 0, so the ghost takes the
		// cue ball's colour.
		ballMeshes[0].setScope(1);
		ballMeshes[0].setAlphaFactor(0.5f);
		graphics3D.render(ballMeshes[0], transforms[5]);
		ballMeshes[0].setAlphaFactor(1f);

		uiMaterial.setColor(Material.AMBIENT, 0xFFFFFF);
		markerMesh.setScope(1);
		transforms[5].setIdentity();
		transforms[5].postTranslate(cueBallPos.x, cueBallPos.y, 0f);

		float rotation = 0;
		// atan2(x, y) gives the normal's angle measured from +y toward +x; multiplying by
		// −57.29578 (−180/π) turns it into degrees and negates it, since a positive turn about z
		// moves +y toward −x, so the marker's +y ends up along the normal.
		float angle = (float) MathUtil.atan2(localNormal.x, localNormal.y);

		// A zero-length normal can give NaN; the dashes then point along +y.
		if (Float.isNaN(angle)) {
			angle = 0f;
		}

		rotation = angle * -57.29578f;

		transforms[5].postRotate(rotation, 0f, 0f, 1f);

		// The first dash starts 5.46875 out, the distance the ball vertices are scaled by, and
		// each later dash moves on by 10.9375, the marker's height.
		transforms[5].postTranslate(0, (5.46875f), -(0f));

		for (int i = 0; i < PoolGame.guideDashCount; i++) {
			graphics3D.render(markerMesh, transforms[5]);
			transforms[5].postTranslate(0f, dashSpacing, 0f);
		}

		if (targetBallSet) {
			transforms[5].setIdentity();
			transforms[5].postTranslate(PoolGame.balls[targetBallIndex].position.x, PoolGame.balls[targetBallIndex].position.y, 0f);

			rotation = (float) MathUtil.atan2(targetNormal.x, targetNormal.y) * -57.29578f;

			transforms[5].postRotate(rotation, 0f, 0f, 1f);

			transforms[5].postTranslate(0, (5.46875f), -(0f));

			for (int i = 0; i < PoolGame.guideDashCount; i++) {
				// The dash at guideDashIndex uses scope 1, the cue ball's light, and the rest use
				// the target ball's light, so that one dash stands out.
				if (i == PoolGame.guideDashIndex) {
					markerMesh.setScope(1);
				} else {
					markerMesh.setScope((1 << targetBallIndex));
				}
				graphics3D.render(markerMesh, transforms[5]);
				transforms[5].postTranslate(0f, dashSpacing, 0f);
			}
		}

		ballMeshes[level].setAlphaFactor(1f);

		Vector4Float.release(localNormal);
		Vector4Float.release(targetNormal);
		Vector4Float.release(closingVelocity);
		Vector4Float.release(localVelocity);
	}

	/**
	 * Draws nothing until loadArenas has created the group.
	 */
	private static void renderArenaGroup() {
		if (arenaGroup != null) {
			graphics3D.render(arenaGroup, transforms[2]);
		}
	}

	/**
	 * Pass order matters: light colours are set, the target cleared and the perspective camera
	 * bound; then the arena and highlight, the cursor and balls with the key light in slot
	 * lightCount − 1, the aim guide and models without it, and last the light-cycle icon under a
	 * parallel camera with the key light tilted again.
	 */
	public static void render(Graphics graphics, float aimSin, float aimCos, boolean cueStickEnabled, boolean playerEnabled, boolean aimGuideEnabled) {
		try {
			// Binds with depth buffering on; the finally block always releases the target, as M3G
			// requires before the next bindTarget.
			graphics3D.bindTarget(graphics, true, 0);
			// Requires PoolGame.balls to hold at least 17 balls; renderBalls later overrides the
			// colours of visible ones.
			for (int i = 0; i < 17; ++i) {
				scopedLights[i].setColor(PoolGame.balls[i].rgb);
			}
			graphics3D.clear(null);

			CameraHelper.bindPerspective(graphics3D);

			renderArenaGroup();

			if (PoolMatch.landingPreviewDone && GameOptions.aimAidOn) {
				renderHighlight();
			}

			resetKeyLightTransform();
			graphics3D.setLight(lightCount - 1, keyLight, transforms[4]);

			if (PoolMatch.awaitingReset) {
				renderCursor();
			}

			renderBalls();
			graphics3D.setLight(lightCount - 1, null, null);

			if (aimGuideEnabled) {
				renderAimGuide(aimSin, aimCos);
			}

			renderModels(cueStickEnabled, playerEnabled);

			// The light-cycle icon is drawn only in match states 0 and 6, and only when
			// ballOnValue is not −1.
			if (PoolMatch.state == 0 || PoolMatch.state == 6) {
				if (PoolMatch.ballOnValue != -1) {
					setKeyLightTransform();
					graphics3D.setLight(lightCount - 1, keyLight, transforms[4]);
					CameraHelper.bindParallel(graphics3D);
					renderLightCycle();
					graphics3D.setLight(lightCount - 1, null, null);
				}
			}
		} catch (Throwable t) {
			// An exception abandons the rest of the frame; resetting the pool returns vectors that
			// renderAimGuide acquired but never released.
			t.printStackTrace();
			Vector4Float.resetPool();
		} finally {
			graphics3D.releaseTarget();
		}
	}
}
