package event;

/**
 * Posted sticky by the main screen's search; the game lists filter by its keyword.
 */
public class SearchEvent {
    private final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
