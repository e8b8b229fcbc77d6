import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Sprite with a five-frame animation cycle
 *   and its reference pixel at the frame centre
 */
public class AnimatedSprite extends Sprite {
    String label = new String ();
    int frameIndex = 0;

    // Create a sprite from the specified image with the given
    // frame size, referenced at the frame centre.
    public AnimatedSprite(Image image, int width, int height) {
        super(image, width, height);
        // The reference pixel is the frame centre, so a 16x16 frame is referenced at (8, 8).
        defineReferencePixel(width / 2, height / 2);
    }

    // Cycles through frames 0 to 4
    public void advanceFrame() {
        int frame = this.getFrame();
        // The image must supply at least five frames.
        if(frame==4) {
            setFrame(0);
        }
        else {
            nextFrame();
        }
    }

    /**
     * Only stores the value; the displayed frame does not change.
     */
    public void setFrameIndex(int index)
    {
        frameIndex = index;
    }
}
