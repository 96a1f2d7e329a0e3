package app.browser.sheets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.callback.OnFragmentInteractionListener;
import app.ui.adapter.TabAdapter;

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.dalmezo.webbrowser.models.Tab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

/**
 * Lists the open browser tabs as cards in a two-column grid. Every user action goes to the host
 * activity as a Bundle with "from" set to "tab_manage_fragment" and an "action" key.
 */
public class TabManageFragment extends Fragment {

    private ImageView backButton;
    private RecyclerView tabList;
    public TabAdapter adapter;
    public OnFragmentInteractionListener listener;


    /* tab_manage_fragment 標籤管理器
    * maxTabs 打開最大頁面數量
    * tabs 標籤資料
    * */
    public int maxTabs = 10;
    /**
     * The adapter is given this same list instance, so refreshTabData clears and refills it and
     * never replaces it.
     */
    public List<Tab> tabs = new ArrayList<>();
    public Context activity;
    private OnBackPressedCallback backCallback;

    public TabManageFragment() {}

    /**
     *  注釋號: 更新標籤資料
     */
    private void refreshTabData() {
        // 取得位置 從主頁面BrowserFragment
        List<BrowserFragment> fragments = new ArrayList<>(((MainAc_uctivity) activity).getTabs());
        // 清除顯示列表資料
        tabs.clear();
        // A copy is reversed before the loop, so tabs holds the fragments in the opposite order to
        // getTabs, whose own order stays as it is.
        Collections.reverse(fragments);
        // 取得每一個標籤屏幕內容
        for (int i = 0; i < fragments.size(); i++) {
            BrowserFragment fragment = fragments.get(i);
            // 新增資料到標籤容器
            tabs.add(new Tab(fragment.getTitle(), fragment.getCurrentUrl(), fragment.captureScreenshot()));
        }
        // 更新
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The listener is set in onAttach and cleared in onDetach, so this can only run while the
     * fragment is attached.
     */
    public void closeFragment() {
        Bundle arguments = new Bundle();
        arguments.putString("from", "tab_manage_fragment");
        arguments.putString("action", "close_tab_manage_fragment");
        listener.onFragmentAction(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored as both the listener and activity. Elsewhere activity is cast to
        // MainAc_uctivity, so the host must be that class as well as implement the listener.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            activity = context;
        } else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_tab_manage, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        activity = null;
    }


    /**
     * Reloads only when the fragment is shown again, not when it is hidden. The current tab is
     * marked before the data is rebuilt. The back callback works only while the fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (backCallback != null) backCallback.setEnabled(!hidden);
        if (hidden) return;
        if (activity!=null) adapter.setCurrentTab(((MainAc_uctivity) activity).getCurrentTabIndex());
        refreshTabData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.tabs_back);
        // tab_manage_fragment 關閉按鈕.返回主頁面.返回按鈕
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // tab_manage_fragment +號按鈕.新增標籤
        ImageView addButton = view.findViewById(R.id.tabs_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAc_uctivity main2Activity = (MainAc_uctivity) activity;
                // maxTabs is checked against the activity's own tab list. The toast text
                // hard-codes 10, so it only matches while maxTabs keeps its default.
                if (main2Activity.getTabs().size()>=maxTabs) {
                    Toast.makeText(main2Activity,"tabs limit 10",Toast.LENGTH_SHORT).show();
                }else{
                    Bundle arguments = new Bundle();
                    arguments.putString("from", "tab_manage_fragment");
                    arguments.putString("action", "add_browser_fragment");
                    listener.onFragmentAction(arguments);
                    Toast.makeText(getActivity(),"Your Tab Successfully Add .",Toast.LENGTH_SHORT).show();
                }


            }
        });

        // tab_manage_fragment 垃圾桶按鈕.清除全部標籤
        ImageView clearButton = view.findViewById(R.id.tabs_trash);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("from", "tab_manage_fragment");
                arguments.putString("action", "clear_browser_fragment");
                listener.onFragmentAction(arguments);
                Toast.makeText(getActivity(),"Your Tab Successfully Clear !",Toast.LENGTH_SHORT).show();
            }
        });

        // 刷新標籤資料
        refreshTabData();

        // RecyclerView Layout 顯示式排設置
        tabList = view.findViewById(R.id.tab_list);
        // refreshTabData above runs before the adapter exists, so its notify is skipped. The
        // adapter below is then built on the already filled list.
        tabList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // RecyclerView Adapter 更新內容
        adapter = new TabAdapter(tabs, activity);
        if (activity!=null)adapter.setCurrentTab(((MainAc_uctivity) activity).getCurrentTabIndex());
        adapter.setOnTabActionListener(new TabAdapter.OnTabActionListener() {
            @Override
            public void onTabAction(View view, TabAdapter.TabAction action, int position) {
                // The cards are in reverse tab order, so card position p is tab size - 1 - p.
                int index = tabs.size() - 1 - position;

                // RemoveButton 按下按鈕關閉該分頁
                if (action == TabAdapter.TabAction.REMOVE) {
                    MainAc_uctivity main2Activity = (MainAc_uctivity) activity;

                    int currentTabIndex = main2Activity.getCurrentTabIndex();
                    // With one tab left, nothing is removed here. The else branch asks the
                    // activity to clear all tabs instead.
                    if (main2Activity.getTabs().size() > 1) {
                        BrowserFragment fragment = main2Activity.getTabs().get(index);
                        // Only a positive tab id has a stored row to delete. Other tabs are
                        // removed from memory only.
                        if (fragment.getTabId() > 0)
                            LitePal.delete(Tab.class, fragment.getTabId());

                        // The tab is removed from the activity's list at its index and from tabs at
                        // its card position.
                        main2Activity.getTabs().remove(index);
                        tabs.remove(position);

                        // If the current tab is removed, the index is set to the new size and
                        // decremented below to the last tab. For example, with 4 tabs, current 2,
                        // removing 2 leaves size 3, giving 3 and then 2. Removing a tab before the
                        // current one lowers the index by one (current 3 becomes 2); removing one
                        // after it keeps the index.
                        if (index == currentTabIndex) {
                            currentTabIndex = tabs.size();
                        } else if (currentTabIndex <= 0) {
                            main2Activity.setCurrentTabIndex(0);

                            // The chosen index is saved under pref_key_current_tab so that the
                            // saved selection matches the activity's.
                            SharedPreferences preferences = main2Activity.getSharedPreferences(
                                    getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor preferencesEditor = preferences.edit();
                            preferencesEditor.putInt(getString(R.string.pref_key_current_tab), 0);
                            preferencesEditor.apply();

                            adapter.setCurrentTab(main2Activity.getCurrentTabIndex());
                            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        if (index < currentTabIndex) currentTabIndex --;
                        main2Activity.setCurrentTabIndex(currentTabIndex);

                        SharedPreferences preferences = main2Activity.getSharedPreferences(
                                getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                        preferencesEditor.putInt(getString(R.string.pref_key_current_tab), currentTabIndex);
                        preferencesEditor.apply();

                        adapter.setCurrentTab(main2Activity.getCurrentTabIndex());
                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                        adapter.notifyDataSetChanged();
                    } else {
                        // 只剩一個分頁時全部關閉
                        Bundle arguments = new Bundle();
                        // Closing the only remaining tab sends the same clear action as the trash
                        // button.
                        arguments.putString("from", "tab_manage_fragment");
                        arguments.putString("action", "clear_browser_fragment");
                        listener.onFragmentAction(arguments);
                    }
                } else {

                    // 判斷選中哪一個分頁
                    // 顯示分頁面
                    Bundle arguments = new Bundle();
                    arguments.putString("from", "tab_manage_fragment");
                    arguments.putString("action", "change_show_browser_fragment");
                    // The tapped card's position is turned into its tab's index.
                    arguments.putInt("tab_position", index);
                    listener.onFragmentAction(arguments);

                }
            }
        });

        tabList.setAdapter(adapter);

        // Passing the fragment as lifecycle owner means the callback only handles back presses
        // while the fragment is started. It is removed when the fragment is destroyed. A hidden
        // fragment stays started, so onHiddenChanged turns the callback off while hidden.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeFragment();
            }
        });
    }

    /**
     * Each time the fragment becomes visible, the list is rebuilt from the activity's tabs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            refreshTabData();
            adapter.notifyDataSetChanged();

        }
    }
}
