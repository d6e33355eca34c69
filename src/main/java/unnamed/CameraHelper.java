/*
 * Holds one shared M3G camera setup in static state: a perspective and a parallel camera sized to
 * the screen, a view transform and a cached projection. setScreenSize or applyCamera must run
 * before projecting, since projectToScreen, isOnScreen and screenToRay read the screen size, the
 * view transform and the cached projection. updateCameraTransform builds an orbiting view and
 * records the camera position and pitch, which distanceToCamera and getPitch later read.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class CameraHelper {
    // Scale applied to an object's radius when testing whether it is on screen
    public static float cullScale = 2.2282286f;
    /**
     * Homogeneous x, y, z, w buffer reused by projectToScreen and isOnScreen.
     */
    private static float[] clipScratch = new float[4];
    /**
     * Width over height, so a 240 by 320 screen gives 0.75.
     */
    public static float aspect;
    private static Camera camera = new Camera();
    private static Camera parallelCamera = new Camera();
    /**
     * Copy of the camera projection, refreshed only by applyCamera and resetProjection;
     * screenToRay reads this copy, not the live camera.
     */
    private static Transform projection = new Transform();
    /**
     * Camera-to-world transform handed to setCamera; it is inverted to bring world points into
     * view space.
     */
    private static Transform viewTransform = new Transform();
    private static Transform rotation = new Transform();
    private static Transform objectTransform = new Transform();
    private static Vector4Float cameraPosition = new Vector4Float();
    private static Vector4Float viewAngles = new Vector4Float();
    public static int screenWidth;
    public static int screenHeight;

    public CameraHelper() {
    }

    /**
     * Resets the view to identity, which discards any earlier updateCameraTransform result, then
     * sizes the cameras, caches the projection and binds the perspective camera.
     */
    public static final void applyCamera(Graphics3D g3d, int width, int height) {
        viewTransform = new Transform();
        setScreenSize(width, height);
        projection = new Transform();
        camera.getProjection(projection);
        g3d.setCamera(camera, viewTransform);
    }

    public static final void setScreenSize(int screenWidth, int screenHeight) {
        CameraHelper.screenWidth = screenWidth;
        CameraHelper.screenHeight = screenHeight;
        aspect = (float) screenWidth / (float) screenHeight;
        // 60 degree field of view, near plane 1, far plane 3000.
        camera.setPerspective(60.0f, aspect, 1.0f, 3000.0f);
        parallelCamera.setParallel(60.0f, aspect, 1.0f, 3000.0f);
    }

    public static final void bindPerspective(Graphics3D g3d) {
        g3d.setCamera(camera, viewTransform);
    }

    public static final void bindParallel(Graphics3D g3d) {
        g3d.setCamera(parallelCamera, viewTransform);
    }

    /**
     * Same as applyCamera but keeps the current view transform and binds nothing.
     */
    public static final void resetProjection(int width, int height) {
        setScreenSize(width, height);
        projection = new Transform();
        camera.getProjection(projection);
    }

    private static Transform projectionMatrix = new Transform();
    private static Transform inverseView = new Transform();

    /**
     * World point goes to view space through the inverted view, to clip space through the
     * projection, then is divided by w and mapped to pixels; z and w are stored as rounded clip
     * values, not pixels.
     */
    public static final void projectToScreen(Vector4Float point, Vector4Int destination) {
        clipScratch[0] = point.x;
        clipScratch[1] = point.y;
        clipScratch[2] = point.z;
        clipScratch[3] = 1.0f;
        camera.getProjection(projectionMatrix);
        inverseView.set(viewTransform);
        inverseView.invert();
        inverseView.transform(clipScratch);
        projectionMatrix.transform(clipScratch);
        // Maps NDC x from -1..1 onto 0..screenWidth, e.g. 0.5 on a 240-wide screen gives
        // 0.5*120+120 = 180.
        clipScratch[0] = clipScratch[0] / clipScratch[3] * (float) (screenWidth >> 1) + (float) (screenWidth >> 1);
        clipScratch[1] = clipScratch[1] / clipScratch[3] * (float) (screenHeight >> 1);
        // Flips y so rows grow downward: NDC y 1 lands on row 0.
        clipScratch[1] = (float) (screenHeight >> 1) - clipScratch[1];
        destination.x = (int) (clipScratch[0] + 0.5f);
        destination.y = (int) (clipScratch[1] + 0.5f);
        destination.z = (int) (clipScratch[2] + 0.5f);
        destination.w = (int) (clipScratch[3] + 0.5f);
    }

    /**
     * Uses the same projection but with the caller's half sizes, and accepts a point inside the
     * screen widened by a depth-scaled margin with non-negative rounded clip z.
     */
    public static final boolean isOnScreen(Vector4Float point, float radius, int halfWidth, int halfHeight) {
        clipScratch[0] = point.x;
        clipScratch[1] = point.y;
        clipScratch[2] = point.z;
        clipScratch[3] = 1.0f;
        camera.getProjection(projectionMatrix);
        inverseView.set(viewTransform);
        inverseView.invert();
        inverseView.transform(clipScratch);
        projectionMatrix.transform(clipScratch);
        clipScratch[0] = clipScratch[0] / clipScratch[3] * (float) halfWidth + (float) halfWidth;
        clipScratch[1] = (float) halfHeight - clipScratch[1] / clipScratch[3] * (float) halfHeight;
        int screenX = (int) (clipScratch[0] + 0.5f);
        int screenY = (int) (clipScratch[1] + 0.5f);
        int depth = (int) (clipScratch[2] + 0.5f);
        // Margin in pixels, e.g. radius 10, clip z 100, halfWidth 120 gives 10*2.228/100*120,
        // about 26.7.
        float threshold = radius * cullScale / clipScratch[2] * (float) halfWidth;
        if (screenX < -threshold || (float) screenX > threshold + (float) (halfWidth << 1) || screenY < -threshold
                || (float) screenY > threshold + (float) (halfHeight << 1) || depth < 0) {
            return false;
        } else {
            return true;
        }
    }

    // Builds a normalized view ray through the given screen pixel
    public static final Vector4Float screenToRay(int screenX, int screenY, int width, int height) {
        Vector4Float result = new Vector4Float();
        // Pixel 0 maps to -1 and pixel width to 1; y is then negated so the top row is +1.
        float ndcX = 2.0f * screenX / width - 1.0f;
        float ndcY = 2.0f * screenY / height - 1.0f;
        ndcY = -ndcY;
        float[] modelViewMatrix = new float[16];
        float[] projMatrix = new float[16];
        viewTransform.get(modelViewMatrix);
        projection.get(projMatrix);
        // Dividing by the projection's x and y scale terms gives the view-space ray slope at unit
        // depth.
        float rayX = 1.0f / projMatrix[0] * ndcX;
        float rayY = 1.0f / projMatrix[5] * ndcY;
        // Transform.get is row-major, so these index triples are the view's local z, x and y axes;
        // z is negated because the camera looks down its local -z.
        Vector4Float view = new Vector4Float(modelViewMatrix[2], modelViewMatrix[6], modelViewMatrix[10]);
        Vector4Float right = new Vector4Float(modelViewMatrix[0], modelViewMatrix[4], modelViewMatrix[8]);
        Vector4Float up = new Vector4Float(modelViewMatrix[1], modelViewMatrix[5], modelViewMatrix[9]);
        up.scale(rayY);
        right.scale(rayX);
        view.scale(-1.0f);
        up.addInto(right, result);
        result.add(view);
        result.normalize();
        return result;
    }

    private static float[] matrixBuffer = new float[16];

    /**
     * Translates to the target, rotates about z then x, and backs off along the rotated z, so the
     * camera orbits position at the given distance; rotation keeps only the two rotations.
     */
    public static final void updateCameraTransform(Vector4Float position, Vector4Float angles, float distance) {
        viewTransform.setIdentity();
        rotation.setIdentity();
        viewTransform.postTranslate(position.x, position.y, position.z);
        viewTransform.postRotate(angles.z, 0.0f, 0.0f, 1.0f);
        viewTransform.postRotate(angles.x, 1.0f, 0.0f, 0.0f);
        rotation.postRotate(angles.z, 0.0f, 0.0f, 1.0f);
        rotation.postRotate(angles.x, 1.0f, 0.0f, 0.0f);
        viewTransform.postTranslate(0.0f, 0.0f, distance);
        viewTransform.get(matrixBuffer);
        // Elements 3, 7 and 11 are the translation column, the camera's world position.
        cameraPosition.x = matrixBuffer[3];
        cameraPosition.y = matrixBuffer[7];
        cameraPosition.z = matrixBuffer[11];
        viewAngles.x = angles.x;
        viewAngles.y = 0.0f;
        viewAngles.z = angles.z;
    }

    /**
     * Returns the shared instance, so changes made by the caller alter this state.
     */
    public static final Transform getRotation() {
        return rotation;
    }

    public static final Vector4Float getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Uses the position from the last updateCameraTransform.
     */
    public static final float distanceToCamera(Vector4Float point) {
        double dx = point.x - cameraPosition.x;
        double dy = point.y - cameraPosition.y;
        double dz = point.z - cameraPosition.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Same orbit math as updateCameraTransform, but in objectTransform, leaving camera state
     * untouched.
     */
    public static final void transformPoint(Vector4Float angles, Vector4Float position, float distance,
            Vector4Float result) {
        objectTransform.setIdentity();
        objectTransform.postTranslate(position.x, position.y, position.z);
        objectTransform.postRotate(angles.z, 0.0f, 0.0f, 1.0f);
        objectTransform.postRotate(angles.x, 1.0f, 0.0f, 0.0f);
        objectTransform.postTranslate(0.0f, 0.0f, distance);
        objectTransform.get(matrixBuffer);
        result.x = matrixBuffer[3];
        result.y = matrixBuffer[7];
        result.z = matrixBuffer[11];
    }

    /**
     * Angle about x last given to updateCameraTransform, in degrees as M3G rotations take.
     */
    public static final float getPitch() {
        return viewAngles.x;
    }
}
