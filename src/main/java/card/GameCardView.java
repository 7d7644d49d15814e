package card;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;

/**
 * TV game card: cover as main image, the downloaded mark as badge.
 */
public class GameCardView extends ImageCardView {
    /**
     * This is the only constructor and it takes no attribute set, so the card is built in code and
     * cannot be inflated from XML.
     */
    public GameCardView(Context context) {
        super(context);
    }
}
