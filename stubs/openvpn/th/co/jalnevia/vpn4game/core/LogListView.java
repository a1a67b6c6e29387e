/*
 * Stand-in for the OpenVPN client core: the view of log_window, listing VpnStatus's log lines.
 */
package th.co.jalnevia.vpn4game.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class LogListView extends ListView {

    public LogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, VpnStatus.getLogLines()));
    }
}
