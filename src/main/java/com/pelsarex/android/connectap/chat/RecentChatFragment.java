/*
 * Lists recent conversations from the local database. Tapping a row opens ChatActivity for that
 * entity. A long press offers viewing the profile or deleting the chat. initial, called from
 * onCreateView, loads the list and registers a receiver for CHAT_UPDATE. That receiver reloads the
 * list, and onDestroyView unregisters it, so registration follows the view's lifecycle. A scroll
 * listener broadcasts a swipe code to CareerActivity's bottom-bar action once per change of scroll
 * direction.
 */
package com.pelsarex.android.connectap.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarex.android.connectap.R;
import com.pelsarex.android.connectap.activity.BuddiesActivity;
import com.pelsarex.android.connectap.activity.CareerActivity;
import com.pelsarex.android.connectap.activity.FriendProfileActivity;
import com.pelsarex.android.connectap.adapter.RecentChatAdapter;
import com.pelsarex.android.connectap.database.ConnectDatabase;
import com.pelsarex.android.connectap.model.RecentChat;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class RecentChatFragment extends Fragment {


    /**
     * Action that other components broadcast to make this fragment reload its list from the
     * database.
     */
    public static final String CHAT_UPDATE = "update_recentchat";
    /**
     * Static, and set to the activity in onCreateView. The profile intent in onContextItemSelected
     * is built from it.
     */
    public static Context context;

    private View rootView;
    private TextView textView_no_friend;
    private RecentChatAdapter recentChatAdapter;
    private ConnectDatabase connect_db;
    private List<RecentChat> arr_recent = new ArrayList<RecentChat>();
    private ListView list_recentChat;
    private ReceiverRecentChatUpdate recRecentChatUpdate;

    /**
     * Starts at 1. A downward scroll sends swip "1" and sets it to 0; an upward scroll sends "2"
     * and sets it back to 1. Together with scroll_direction, this stops the same broadcast from
     * repeating while scrolling continues one way.
     */
    int barstatus = 1;
    String scroll_direction = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent_chat, container, false);
        connect_db = new ConnectDatabase(getActivity());
        context = getActivity();
        initial(rootView);


        list_recentChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Reads arr_recent by the clicked position, so the list must stay in the order the
                // adapter displays.
                Intent chat_intent = new Intent(getActivity(), ChatActivity.class);
                chat_intent.putExtra("friend_id", arr_recent.get(position).getEntity_id());
                chat_intent.putExtra("recent_name", arr_recent.get(position).getEntity_name());
                chat_intent.putExtra("recent_url", arr_recent.get(position).getEntity_dp_url());
                chat_intent.putExtra("recent_type", arr_recent.get(position).getType());
                startActivity(chat_intent);
            }

        });

        list_recentChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // A rising first visible index counts as scrolling down. Going from index 3 to 5
                // sends "1" once, and further downward movement sends nothing until an upward
                // scroll has sent "2".
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (barstatus == 1) {
                        if (!scroll_direction.equalsIgnoreCase("down")) {
                            scroll_direction = "down";
                            Intent intent = new Intent(CareerActivity.BottomBarCarrerSwipe);
                            intent.putExtra("swip", "1");
                            getActivity().sendBroadcast(intent);
                            barstatus = 0;

                            Log.i("scrollf", "down");
                        }
                    }
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (barstatus == 0) {
                        if (!scroll_direction.equalsIgnoreCase("up")) {
                            scroll_direction = "up";
                            Intent intent = new Intent(CareerActivity.BottomBarCarrerSwipe);
                            intent.putExtra("swip", "2");
                            getActivity().sendBroadcast(intent);
                            barstatus = 1;
                            Log.i("scrollf", "up");
                        }
                    }

                }
                // Starts at 0, so the first callback with a first visible index above 0 counts as
                // a downward scroll.
                mLastFirstVisibleItem = firstVisibleItem;

            }
        });

        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the recent-chat list gets the profile/delete menu.
        if (v.getId() == R.id.list_recentFragment) {

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.recent_crud, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position in the adapter is used directly as an index into arr_recent.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;
        switch (item.getItemId()) {

            case R.id.profile:
                Log.d("logger - RecentChat", "PROFILE " + index);
                Intent intent = new Intent(context, FriendProfileActivity.class);
                intent.putExtra("profile_intent", arr_recent.get(index).getEntity_id());
                intent.putExtra("SOURCETAG", "BUDDIES-CHATS");
                startActivity(intent);
                // Closes the hosting activity after starting the profile screen.
                getActivity().finish();
                return true;


            case R.id.delete:
                Log.d("logger - RecentChat", "DELETE " + index);
                // Deletes the database rows first, then the in-memory entry, then redraws. The
                // empty-state text appears once the last entry is removed.
                connect_db.deleteCHATWith(arr_recent.get(index).getEntity_id());
                arr_recent.remove(index);
                recentChatAdapter.notifyDataSetChanged();
                textView_no_friend.setVisibility(arr_recent.size() == 0 ? View.VISIBLE : View.GONE);
                return true;
        }
        return super.onContextItemSelected(item);
    }


    public void initial(View view) {
        textView_no_friend = (TextView) view.findViewById(R.id.textView1);
        recRecentChatUpdate = new ReceiverRecentChatUpdate();
        // Registered on every onCreateView through initial; onDestroyView unregisters it, so each
        // view has exactly one receiver.
        getActivity().registerReceiver(recRecentChatUpdate, new IntentFilter(CHAT_UPDATE));
        list_recentChat = (ListView) view.findViewById(R.id.list_recentFragment);
        arr_recent = connect_db.getRecentChat();
        // Casts the host to BuddiesActivity, so this fragment must be hosted there. With no recent
        // chats it switches that activity to page 0.
        if (arr_recent.size() == 0) {
            ((BuddiesActivity) getActivity()).switchPage(0);
        }
        recentChatAdapter = new RecentChatAdapter(getActivity(), arr_recent);
        list_recentChat.setAdapter(recentChatAdapter);
        registerForContextMenu(list_recentChat);
        System.out.println("arr_groups----" + arr_recent);
        // The empty-state text is only made visible here, never hidden, so its hidden state comes
        // from the layout.
        if (arr_recent.size() == 0) {
            textView_no_friend.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Balances the registerReceiver call in initial. Without it, the old receiver would keep
        // reloading a destroyed view.
        getActivity().unregisterReceiver(recRecentChatUpdate);
    }

    private class ReceiverRecentChatUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("on rdate", "on receive com.pelsarex.android.connectap.chat update");
            // Replaces the list and the adapter together, so arr_recent, which the click and menu
            // handlers index, matches what is shown.
            arr_recent = connect_db.getRecentChat();
            recentChatAdapter = new RecentChatAdapter(getActivity(), arr_recent);
            list_recentChat.setAdapter(recentChatAdapter);
            textView_no_friend.setVisibility(arr_recent.size() == 0 ? View.VISIBLE : View.GONE);

            System.out.println("arr_groups----" + arr_recent);

        }
    }


}
