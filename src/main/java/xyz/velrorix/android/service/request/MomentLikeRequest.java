package xyz.velrorix.android.service.request;

import java.util.List;
import xyz.velrorix.android.service.IGsonBean;

/**
 * Reaction body made of a session_id and a list of names. Both stay null until set.
 */
public class MomentLikeRequest implements IGsonBean {

    private String session_id;
    /**
     * The list reference is stored as given, not copied.
     */
    private List<String> names;

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }
}
