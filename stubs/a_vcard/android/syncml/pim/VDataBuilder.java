// Stand-in for android-vcard (a_vcard) a_vcard.android.syncml.pim.VDataBuilder: gathers the
// vCards VCardParser reads, in order.
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {

    public List<VNode> vNodeList = new ArrayList<VNode>();
}
