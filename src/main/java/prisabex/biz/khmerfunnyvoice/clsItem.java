/*
 * Holds one voice entry: the stored id, category, title and status, plus play state, image and
 * index. After construction only the play state and image can be changed.
 */
package prisabex.biz.khmerfunnyvoice;

public class clsItem {
    private int id;
    private String category;
    private String title;
    private String status;
    private boolean playstatus;
    private int image;
    private int index;

    public int getID() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
    
    public boolean getPlayStatus() {
        return playstatus;
    }
    
    public int getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Builds the remote play address by appending the decimal id to a fixed URL as the id query
     * parameter, so id 12 gives an address ending in id=12.
     */
    public String getAddress() {
        return "http://www.voice-host.example/funnyvoice/play.php?id="+ String.valueOf(id);
    }

    public void setPlayStatus(boolean _playstatus) {
        playstatus = _playstatus;
    }

    public void setImage(int _image) {
        image = _image;
    }
    
    public clsItem(int _id, String _category, String _title, String _status,
                    boolean _playstatus, int _image, int _index) {
        id = _id;
        category = _category;
        title = _title ;
        status = _status;
        playstatus = _playstatus;
        image = _image;
        index = _index;
    }

  @Override
  public String toString() {
    return "";
  }
}
