/*
 * Defines the data a game list needs per position: count, title, subtitle, detail text and
 * download state are required, while path, menu, id, icon and emulator default to null or -1.
 */
package app.gamelist;

public abstract class GameListAdapter {
    public abstract int getCount();
    public abstract CharSequence getTitle(int position);
    public abstract CharSequence getSubtitle(int position);
    public abstract CharSequence getDetailText(int position);
    public abstract int getDownloadState(int position);
    public String getPath(int position) {return null;}

    public int getMenuResId() {return -1;}
    public void onMenuItemClick(int position, int item){}
    public int getGameId(int position) {return -1;}
    public String getIcon(int position) {return null;}
    public String getEmulator(int position) {return null;}
}
