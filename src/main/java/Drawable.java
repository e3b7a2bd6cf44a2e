/*
 * Contract for objects that step their state, draw through GL11 and report alpha.
 */
import javax.microedition.khronos.opengles.GL11;

public interface Drawable {
	
	public void update();
	public void draw(GL11 gl);
	public float getAlpha();

}
