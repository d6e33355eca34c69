package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.m3g.Transform;
import org.junit.Test;

public class BallRollTest {

  /** PoolGame.cullBalls turns a moving ball on screen by the way it has rolled (the black, ball 16, too). */
  @Test
  public void aRollingBallIsTurned() throws Exception {
    Vector4Float.initPool();
    SceneRenderer.initScene(240, 320);
    PoolMatch view = new PoolMatch(0, 0, 240, 320);
    view.releaseResources();
    BallSet.setupLayout(PoolGame.balls, 2);
    CameraHelper.resetProjection(240, 320);
    CameraHelper.updateCameraTransform(new Vector4Float(0.0f, 0.0f, 0.0f), new Vector4Float(210.0f, 0.0f, 0.0f), 400.0f);
    Ball black = PoolGame.balls[16];
    black.setPosition(0.0f, 0.0f, -5.46875f);
    black.setVelocity(0.0f, 50.0f, 0.0f);
    // At 50 units/s along y for 0.1 s the ball rolls 5 units, which the check at the end relies
    // on.
    black.advance(0.1f);
    view.cullBalls(PoolGame.balls);
    // The transforms are read by reflection. Index 16 is the black's, the same as its place in
    // PoolGame.balls.
    Field pieces = SceneRenderer.class.getDeclaredField("pieceTransforms");
    pieces.setAccessible(true);
    float[] matrix = new float[16];
    ((Transform[]) pieces.get(null))[16].get(matrix);
    // M3G's get fills row-major, so element 10 is cos θ for a turn about x: 1 unturned, about 0.62
    // at 52°.
    assertTrue(matrix[10] < 0.9f); // about 52 degrees round the x axis for 5 units rolled along y
  }
}
