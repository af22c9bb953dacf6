import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * 3D scene loader and renderer for the M3G engine.
 * This class is responsible for:
 *   - Loading the .m3g scene file
 *   - Locating and caching scene nodes (lights, cars, cameras, track, meshes)
 *   - Controlling lighting intensity (brightness fade)
 *   - Switching between the two cameras
 *   - Toggling visibility of the race cars and the menu cars
 */
class Scene3D {
   // ── M3G scene objects ────────────────────────────────────────────────
   static World scene;                    // Root scene node tree loaded from the .m3g file
   static Graphics3D graphics3D;          // M3G render engine instance
   static Light sunLight;                 // Light node found in the scene
   static Light ambientLight;             // Uniform ambient fill light
   static Light[] spotLights;             // Spot lights (currently 1)
   static Group[] carGroups;              // One Group per car (originals + duplicates)
   static Node[] menuCarNodes;            // The cars shown in the menu
   static float[] orientation;            // Cached orientation of the first menu car
   static Camera mainCamera;              // Camera node 3
   static Camera cockpitCamera;           // Camera node 398
   static Mesh disabledMesh;              // Mesh 174, hidden at load time
   static Mesh[] signMeshes;
   static Mesh[] wallMeshes;
   static float[][] signPositions;        // Cached original positions of sign meshes
   static float[][] wallPositions;        // Cached original positions of wall meshes
   static float[] carZ;                   // Per-car original Z coordinate
   static float[] trackZ;                 // Per-track-group original Z coordinate
   static Node markerNode;                // Node 367
   static Node[] carEngineNodes;          // Child 1 of the first three car models
   static Node[] carWheelNodes;           // Child 3 of the first three car models
   static float[] markerPosition = new float[3]; // Cached position of the marker node
   // ── Scene node IDs (user IDs in the .m3g file) ───────────────────────
   final static int[] carNodeIds = {215, 243, 271, 290, 309, 328};  // 6 car model IDs
   final static int[] trackGroupIds = {60, 355};                    // Track-segment group IDs
   final static int[] checkpointGroupIds = {5, 1};
   final static int[] wallIds = {71, 82, 88, 94, 100, 106, 112, 118};         // 8 wall mesh IDs
   final static int[] signIds = {124, 130, 136, 142, 148, 154, 160, 166};     // 8 sign mesh IDs
   final static int[] menuCarIds = {385, 391, 397};                  // Menu car node IDs
   static Group[][] trackGroups;          // [trackType][copyIndex] → track segment groups
   static Background background;          // Custom image background

   static int animationSpeed = 159;
   final static int[] trackWidths = {150, 150, 200, 600, 100, 1000};
   final static int[] carRadii = {245, 245, 245, 340, 214, 605};
   final static float[][][] boundsTable = {
      {{-224F, 98F}, {224F, 98F}, {224F, -98F}, {-224F, -98F}},
      {{-224F, 98F}, {224F, 98F}, {224F, -98F}, {-224F, -98F}},
      {{-224F, 98F}, {224F, 98F}, {224F, -98F}, {-224F, -98F}},
      {{-327F, 92F}, {327F, 92F}, {327F, -92F}, {-327F, -92F}},
      {{-193F, 92F}, {193F, 92F}, {193F, -92F}, {-193F, -92F}},
      {{-591F, 131F}, {591F, 131F}, {591F, -131F}, {-591F, -131F}},};
   /** Car model names, indexed by car type. */
   final static String[] carModelNames = {
      "car1", "car2", "car3", "car4", "car5", "car6"
   };
   // ── Rendering scopes ─────────────────────────────────────────────────
   // Lights only affect nodes whose scope shares a bit with the light's scope.
   static int carScope = 3;               // Default scope for the whole scene and the cars
   static int sunScope = 1;               // Scope for the sun light
   static int ambientScope = 32;          // Scope for the ambient light

   static int markerScope = 50;           // Scope for the selected car
   static int lowScope = 4;
   static int trafficScope = 11;
   static int shadowScope = 3;
   static int spotScope = 16;             // Scope for the spot light
   static boolean lightingEnabled = true;
   static boolean cameraEnabled = true;
   // ── Lighting configuration ──────────────────────────────────────────────
   static float sunIntensity = 2.5F;      // Sun light brightness
   static float ambientIntensity = 0.4F;  // Ambient fill brightness
   static float spotIntensity = 15F;      // Spot light brightness

   static float[] spotOrientation = {200F, 0F, 80F, -90F};
   static float[] trackLimits = {500F, 300F, 200F, 0.8F, 600F, 100F};
   static float spotRadius = 40F;
   static float spotHeight = 20F;

   public static void setLightIntensity(float fadeFactor) {
      // fadeFactor linearly scales all lights from their configured intensities
      sunLight.setIntensity(sunIntensity * fadeFactor);
      ambientLight.setIntensity(ambientIntensity * fadeFactor);
      for (int i = 0; i < spotLights.length; i++) {
         spotLights[i].setIntensity(spotIntensity * fadeFactor); // Scales spot brightness
         }
      }

   public static void setScopeRecursive(Node node, int scope) {
      // Applies the scope to the node and, for groups, to all descendants
      node.setScope(scope);
      try {
         // The reflection check limits recursion to Group nodes, and any exception is only
         // printed. Scopes are bit masks: a light reaches a node when their scopes share a bit.
         if (Class.forName("javax.microedition.m3g.Group").isInstance(node)) {
            int childCount = ((Group) node).getChildCount();
            for (int i = 0; i < childCount; i++) {
               // Recursively apply the same scope to every child
               setScopeRecursive(((Group) node).getChild(i), scope);
               }
            }
         } catch (Exception e) {
         System.out.println("setScope exp: " + e);
         }
      }

   public static void loadScene() {
      graphics3D = Graphics3D.getInstance();
      // Load the scene tree from the .m3g file; the World is the first root object
      try {
         // If loading fails, scene stays null and the find call below throws.
         scene = (World) Loader.load("/Scene_26(updateCkeckpt).m3g")[0];
         } catch (Exception e) {
         System.out.println("load m3g file exp: " + e);
         }

      GameEngine.loadProgress = 60; // Signal loading progress to the loading screen
      // ── Hide mesh 174 ────────────────────────────────────────────────
      disabledMesh = (Mesh) scene.find(174);
      // Every node found below is cast straight away, so an ID with the wrong type throws
      // ClassCastException during loading.
      disabledMesh.setRenderingEnable(false);
      // ── Set up lights ──────────────────────────────────────────────
      createLights();

      // ── Set up cars ────────────────────────────────────────────────
      createCars();
      // ── Set up cameras ─────────────────────────────────────────────
      setupCameras();
      // ── Set up track segments ────────────────────────────────────
      setupTrack();
      // ── Create background image ────────────────
      createBackground();

      // ── Apply rendering scopes ────────────────────────────────────
      setScopeRecursive(scene, carScope);
      for (int i = 0; i < spotLights.length; i++) {
         spotLights[i].setScope(spotScope);
         }

      setScopeRecursive(sunLight, sunScope);

      setScopeRecursive(ambientLight, ambientScope);
      }

   private static void createLights() {
      // Light node 2 from the scene
      sunLight = (Light) scene.find(2);
      sunLight.setIntensity(sunIntensity);         // Set brightness
      sunLight.setColor(0xFFFFFF);               // White
      // Create a new ambient light node
      ambientLight = new Light();
      ambientLight.setMode(Light.AMBIENT);                         // Uniform fill, no direction
      ambientLight.setIntensity(ambientIntensity);
      ambientLight.setColor(0xFFFFFF);                    // White
      scene.addChild(ambientLight);
      // Create the spot lights
      spotLights = new Light[ 1];
      for (int i = 0; i < 1; i++) {
         spotLights[i] = new Light();
         spotLights[i].setMode(Light.SPOT);         // SPOT = cone-shaped light
         spotLights[i].setSpotAngle(90F);
         spotLights[i].setSpotExponent(128F);
         spotLights[i].setIntensity(spotIntensity);
         scene.addChild(spotLights[i]);
         spotLights[i].setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
         }

      }

   private static void createCars() {
      // Holds ballCount + 1 groups. Indices 6 and above are duplicates of group i - 6, so they
      // must come after their sources.
      carGroups = new Group[ GameSession.ballCount + 1];
      carZ = new float[carNodeIds.length];
      // Child nodes are stored for the first three car models only
      carEngineNodes = new Node[3];
      carWheelNodes = new Node[3];
      for (int i = 0; i < carGroups.length; i++) {
         if (i < carNodeIds.length) {
            // Original car model from the scene
            carGroups[i] = new Group();
            scene.addChild(carGroups[i]);
            Node carNode = (Node) scene.find(carNodeIds[i]);
            // Move the car out of its parent into its own group so
            // individual cars can be shown/hidden later.
            ((Group) carNode.getParent()).removeChild(carNode);
            carGroups[i].addChild(carNode);
            float[] pos = new float[3];
            carNode.getTranslation(pos);
            carZ[i] = pos[2];                   // Cache original Z
            // The original Z is saved in carZ before the car is moved to its group's origin.
            carNode.setTranslation(0F, 0F, 0F);                // Center the car within its group
            carNode.setOrientation(0F, 0F, 0F, 1F);             // Reset orientation
            // Only the first three models get engine and wheel nodes. enableCarScope indexes these
            // with selectedCar, so selectedCar must be below 3.
            if (i < 3) {
               carEngineNodes[i] = ((Group) carNode).getChild(1);
               carWheelNodes[i] = ((Group) carNode).getChild(3);
               }
            } else {
            // Further cars are duplicates of the original models, cycling through them
            carGroups[i] = (Group) carGroups[i - carNodeIds.length].duplicate();
            scene.addChild(carGroups[i]);
            }
         // Loading progress rises by 2 for each car, starting at 70.
         GameEngine.loadProgress = 70 + 2 * i;
         }

      // ── Build menu car node cache ───────────────────────────────────
      menuCarNodes = new Node[menuCarIds.length];
      for (int i = 0; i < menuCarIds.length; i++) {
         menuCarNodes[i] = (Node) scene.find(menuCarIds[i]);
         }

      // Cache the first menu car's orientation
      orientation = new float[4];
      menuCarNodes[0].getOrientation(orientation);
      }

   private static void setupCameras() {
      mainCamera = (Camera) scene.find(3);
      setCameraAspect(mainCamera);
      ((Group) mainCamera.getParent()).removeChild(mainCamera);
      scene.addChild(mainCamera);
      cockpitCamera = (Camera) scene.find(398);
      setCameraAspect(cockpitCamera);
      }

   private static void setupTrack() {
      trackGroups = new Group[ trackGroupIds.length][];
      trackZ = new float[ trackGroupIds.length];
      // Each track group is hidden and used as a template for a number of copies
      for (int i = 0; i < trackGroupIds.length; i++) {
         Group masterTrack = (Group) scene.find(trackGroupIds[i]);
         // The master is hidden and its copies are what get rendered. The copy count comes from
         // Config.trackCopyCounts.
         masterTrack.setRenderingEnable(false);                // Hide the master template
         trackGroups[i] = new Group[ Config.trackCopyCounts[i]];
         int j = 0;
         for (j = 0; j < Config.trackCopyCounts[i]; j++) {
            trackGroups[i][j] = (Group) masterTrack.duplicate();
            scene.addChild(trackGroups[i][j]);
            }

         float[] pos = new float[3];
         masterTrack.getTranslation(pos);
         trackZ[i] = pos[2];
         }

      // ── Build sign mesh caches ──────────────────────────────────────
      signMeshes = new Mesh[ signIds.length];
      signPositions = new float[ signIds.length][3];
      for (int i = 0; i < signIds.length; i++) {
         signMeshes[i] = (Mesh) scene.find(signIds[i]);
         float[] pos = new float[3];
         signMeshes[i].getTranslation(pos);
         for (int j = 0; j < 3; j++) {
            signPositions[i][j] = pos[j];
            }

         }

      // ── Build wall mesh caches ──────────────────────────────────────
      wallMeshes = new Mesh[ wallIds.length];
      wallPositions = new float[ wallIds.length][3];
      for (int i = 0; i < wallIds.length; i++) {
         wallMeshes[i] = (Mesh) scene.find(wallIds[i]);
         float[] pos = new float[3];
         wallMeshes[i].getTranslation(pos);
         for (int j = 0; j < 3; j++) {
            wallPositions[i][j] = pos[j];
            }
         }

      // ── Cache the marker node position ───────────────────────────────────────
      float[] pos = new float[3];
      markerNode = (Node) scene.find(367);
      markerNode.getTranslation(pos);
      markerPosition[0] = pos[0];
      markerPosition[1] = pos[1];
      markerPosition[2] = pos[2];
      }

   public static void createBackground() {
      background = new Background();
      try {
         // Background image cropped to 320x240 and repeated in both directions
         background.setImage(new Image2D(Image2D.RGB, GameGraphics.bgImage));
         background.setCrop(0, 0, 320, 240);
         background.setImageMode(Background.REPEAT, Background.REPEAT);
         } catch (Exception exp) {
         // Ignored: the background stays without an image
         }

      }

   private static void setCameraAspect(Camera camera) {
      float[] param = new float[4];
      // Query the current perspective parameters (fovy, aspectRatio, near, far)
      camera.getProjection(param);
      // 320 / 240 = 1.3333.
      param[1] = 1.3333334F;                              // aspectRatio = 320/240
      // Keep fovy and near, use the configured far distance
      camera.setPerspective(param[0], param[1], param[2], Config.farClip);
      }

   public static void setSceneState(int state) {
      switch (state) {

         case 0:
         // The scene is advanced to a fixed time of 62 * animationSpeed.
         scene.animate(62 * animationSpeed);
         for (int i = 0; i < carGroups.length; i++) {
            carGroups[i].setRenderingEnable(true); // Show all cars
            }

         break;

         case 1:
         scene.setBackground(null); // Remove the custom background
         setLightIntensity(1.0F); // Full brightness
         scene.setActiveCamera(cockpitCamera);
         scene.animate(0);
         showCar(-1); // Hide all cars
         showMenuCar(0); // Show only the first menu car
         break;

         case 2:
         setLightIntensity(0.0F);           // Lights off
         scene.setActiveCamera(mainCamera);
         scene.animate(0);
         enableCarScope();
         showMenuCar(-1); // -1 → hide all menu cars

         break;
         }
      }

   public static void enableCarScope() {
      // Show all cars with the default scope, then give the selected car its own scope
      int i;
      for (i = 0; i < carGroups.length; i++) {
         carGroups[i].setRenderingEnable(true);
         setScopeRecursive(carGroups[i], carScope);
         }

      // The selected car gets markerScope, which shares a bit with both the sun and the ambient
      // scopes. Its engine and wheel children are then set back to carScope.
      setScopeRecursive(carGroups[CarRaceScreen.selectedCar], markerScope);

      setScopeRecursive(carEngineNodes[CarRaceScreen.selectedCar], carScope);
      setScopeRecursive(carWheelNodes[CarRaceScreen.selectedCar], carScope);

      }

   public static void renderScene(Graphics g) {
      // bindTarget must always be paired with releaseTarget. An exception in render would leave
      // the target bound.
      graphics3D.bindTarget(g);
      graphics3D.render(scene);
      graphics3D.releaseTarget();
      }

   public static void showCar(int index) {
      // Hide all cars
      for (int i = 0; i < carGroups.length; i++) {
         carGroups[i].setRenderingEnable(false);
         }

      // If a specific car index is given, show it
      if (index != -1) {
         // An index other than -1 must be a valid car; an out-of-range index throws
         // ArrayIndexOutOfBoundsException.
         carGroups[index].setRenderingEnable(true);
         }
      }

   public static void showMenuCar(int index) {
      // Hide all menu car nodes
      for (int i = 0; i < menuCarNodes.length; i++) {
         menuCarNodes[i].setRenderingEnable(false);
         }
      // Show only the requested menu car
      if (index != -1) {
         menuCarNodes[index].setRenderingEnable(true);
         }
      }

   } // end class Scene3D
