/*
 * Searches for friends by nickname. The trimmed nickname and the stored user token go to
 * HttpManager.searchFriend. Its response body is parsed as a JSON array of strings and shown
 * through SearchFriendListAdapter. An empty nickname only shows a toast and sends no request.
 */
package com.alteto.fd010.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.HttpAsynTask;
import com.alteto.fd010.R;
import com.alteto.fd010.ui.view.adapter.SearchFriendListAdapter;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;

import org.json.JSONArray;
import org.json.JSONException;

public class FindFriendActivity extends BaseActivity {

    private static final String TAG = "FindFriendActivity";
    private ListView resultListView;
    private EditText nickName;
    /**
     * Holds the last response body; it is only read inside the result callback that sets it.
     */
    private String retString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_find_friend);
        setTitle(R.string.find_friend_title);

        resultListView = (ListView) findViewById(R.id.lv_find_friend);
        nickName = (EditText) findViewById(R.id.edt_nick_name);
    }

    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_find_friend:
                searchFriend();
                break;

            case R.id.topbar_btn_back:
                finish();
                break;
        }
    }
    private void searchFriend() {
        String token = XUserManage.getToken(BandApplication.getAppContext());
        String nickname = nickName.getText().toString().trim();

        // After trim, a nickname made only of spaces counts as empty and sends no request.
        if (nickname != null && nickname.length() != 0) {
            HttpManager.searchFriend(token, nickname, new HttpAsynTask.HttpResultListener() {
                @Override
                public void onResult(BaseHttpRespone httpBaseRespone) {
                    // A null response leaves the list and the screen unchanged, with no message.
                    if (httpBaseRespone != null) {
                        retString = httpBaseRespone.getRetstring();
                        String[] rankStrings = null;

                        if (retString != null) {
                            // A body that is not a JSON array empties the list and a toast says
                            // the server failed.
                            try {
                                JSONArray jsonArray = new JSONArray(retString);
                                // Each array element becomes one list row; for example, a body of
                                // ["ann","bob"] gives two rows in that order.
                                rankStrings = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    rankStrings[i] = jsonArray.getString(i);
                                    Log.i(TAG, "rankStrings[" + i + "] = " + rankStrings[i]);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                rankStrings = new String[0];
                                Toast.makeText(FindFriendActivity.this.getApplicationContext(), R.string.login_toast_server_error, Toast.LENGTH_SHORT).show();
                            }

                            // The adapter is replaced on every search, so earlier results never
                            // stay in the list.
                            resultListView.setAdapter(new SearchFriendListAdapter(FindFriendActivity.this, rankStrings));
                        } else {
                            // A missing body clears the list and reports that no such friend
                            // exists.
                            resultListView.setAdapter(null);
                            Toast.makeText(FindFriendActivity.this.getApplicationContext(), R.string.toast_find_friend_inexistent, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.toast_nick_name_cannot_be_null, Toast.LENGTH_SHORT).show();
        }
    }

}
