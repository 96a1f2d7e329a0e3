/*
 * Provides the address-entry sheet of the browser. It fills an edit field, shows the stored input
 * history newest first, and turns typed or picked text into either a normalized URL or a search
 * URL. Every result goes to the host's OnFragmentInteractionListener as a Bundle whose "from" is
 * "input_url_fragment" and whose "action" is "go_url" or "close_input_url", so the host decides
 * what happens next. onAttach must run before onViewCreated, because it stores the context, the
 * listener and the preferences that the view setup reads. The history list is shared by the
 * adapter, the row handlers, the clear button and the delete popup, and each of them edits it in
 * place and then notifies the adapter.
 */
package app.browser.sheets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import app.callback.OnFragmentInteractionListener;
import app.ui.adapter.InputHistoryAdapter;
import app.ui.adapter.SearchEngineAdapter;
import app.util.AppUtils;
import app.util.DensityUtils;
import app.util.UrlUtils;

import com.dalmezo.webbrowser.R;
import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.dalmezo.webbrowser.models.History_uc;
import com.dalmezo.webbrowser.models.InputHistory;
import com.dalmezo.webbrowser.models.SearchEngineItem;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**

 * Use the {@link InputUrlFragment#newInstance} factory method to

 * create an instance of this fragment.

 */
public class InputUrlFragment extends Fragment  {

    /**
     * Set in onAttach and cleared in onDetach; closeFragment and openUrl report through it, so
     * they belong to the attached period.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * This is the host activity as well; several places cast it to MainAc_uctivity to reach the
     * current tab or its window.
     */
    public Context mContext;

    // 顶部区域
    public LinearLayout mLinearlayoutUrlBack ;  //无url时显示的返回
    public LinearLayout mLinearlayoutUrlSearch ;
    /**
     * The text to open. It is set from the "url" argument, from the edit field or from a history
     * row just before openUrl reads it.
     */
    public String mUrl;
    public EditText mEdtUrl;
    public ImageView mImgViewClear;
    public ImageView mImgUrlLine;
    private LinearLayout mLinearUrlrContainer;

    /**
     * The adapter is built on this same list instance, so it is changed only in place (clear,
     * addAll, remove) and never replaced; a new list would leave the adapter showing old rows.
     */
    public List<InputHistory> mHistory;
    public InputHistoryAdapter mHistoryAdapter;

    public ImageView icon_search_engine;

    private ListView inputUrlHisList;
    private ImageView input_url_clear_history;

    public RelativeLayout mInput_url_clear_his_layout;

    /**
     * Loaded in onAttach from the file named by pref_file_name; it is read for the engine icon and
     * for the search URL in openUrl.
     */
    private SharedPreferences pref;

    // 点击长按后的菜单
    public PopupWindow deletePopupWindow;

    /**
     * Kept in a field so onHiddenChanged can switch back handling on and off with visibility.
     */
    private OnBackPressedCallback backCallback;


    /**
     * The "url" argument is read back in onCreate into mUrl; "param2" is stored but this class
     * never reads it.
     */
    public static InputUrlFragment newInstance(String url, String param2) {

        InputUrlFragment fragment = new InputUrlFragment();

        Bundle args = new Bundle();

        args.putString("url", url);

        args.putString("param2", param2);

        fragment.setArguments(args);

        return fragment;

    }


    /**
     * Null and "about:blank" both leave the field empty. The selection and keyboard test checks
     * the argument, not the field, so "about:blank" still raises the keyboard over an empty field.
     */
    public void  setUrlText(String url){
        if (url == null){
            mEdtUrl.setText("");

        }else if (url.equals("about:blank")){
            mEdtUrl.setText("");

        }else {

            mEdtUrl.setText(url);

        }

        if (!TextUtils.isEmpty(url)){
            mEdtUrl.selectAll();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEdtUrl, 0);
        }

    }

    public InputUrlFragment() {

        // Required empty public constructor

    }


    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Arguments are absent when the bare constructor is used; mUrl then stays null.
        if (getArguments() != null) {

            mUrl = getArguments().getString("url");

        }

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_input_url, container, false);

        return view;

    }


    //顶部区域
    private LinearLayout input_top_bar_ll;

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //顶部区域
        mLinearlayoutUrlBack  =  view.findViewById(R.id.ll_back);
        mLinearlayoutUrlSearch =  view.findViewById(R.id.ll_search);
        mEdtUrl = view.findViewById(R.id.edt_url);
        mImgViewClear = view.findViewById(R.id.img_clear);
        mImgUrlLine  = view.findViewById(R.id.img_line);
        mLinearUrlrContainer = view.findViewById(R.id.ly_url_r_container);
        mInput_url_clear_his_layout = view.findViewById(R.id.input_url_clear_layout);

        icon_search_engine = view.findViewById(R.id.input_search_icon);

        // The back link is visible only while the field is empty (see the TextWatcher below), so
        // it closes the sheet without opening anything.
        mLinearlayoutUrlBack.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                closeFragment();

            }

        });

        // 清空输入框

        mImgViewClear.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                mEdtUrl.setText("");

            }

        });

        // Reads the field at click time, so whatever is currently typed is what gets opened.
        mLinearlayoutUrlSearch.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                mUrl = mEdtUrl.getText().toString();

                openUrl();

            }

        });
        //输入框的事件
        mEdtUrl.setOnKeyListener(new View.OnKeyListener() {

            @Override

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the DOWN event of Enter triggers, so the matching UP event does not open
                // the page a second time. Returning false still lets the field process the key.
                if (event != null && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    mUrl = mEdtUrl.getText().toString();

                    openUrl();

                }
                return false;
            }

        });

        mEdtUrl.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // This runs after every change, including setText calls from code, so the clear button
            // and onHiddenChanged also bring back the back link.
            @Override
            public void afterTextChanged(Editable s) {
                //如果用户输入内容则显示搜索按钮、x按钮与分割线，并隐藏返回
                if (TextUtils.isEmpty(s.toString())) {
                    mImgViewClear.setVisibility(View.GONE);
                    mImgUrlLine.setVisibility(View.GONE);
                    mLinearlayoutUrlBack.setVisibility(View.VISIBLE);
                    mLinearlayoutUrlSearch.setVisibility(View.GONE);
                } else {
                    mImgViewClear.setVisibility(View.VISIBLE);
                    mImgUrlLine.setVisibility(View.VISIBLE);
                    mLinearlayoutUrlSearch.setVisibility(View.VISIBLE);
                    mLinearlayoutUrlBack.setVisibility(View.GONE);
                }
            }

        });

        // Fill happens in two steps. setUrlText writes the tab's URL and decides on selection and
        // keyboard, then the next line overwrites the field with mUrl. The field therefore ends up
        // showing mUrl, or empty text when mUrl is null.
        setUrlText(((MainAc_uctivity) mContext).getCurrentTab().getCurrentUrl());
        mEdtUrl.setText(mUrl);

        if (!TextUtils.isEmpty(mUrl)){
            mEdtUrl.selectAll();
        }

        // Focus is forced here so the keyboard request below has a focused target.
        mEdtUrl.setFocusable(true);

        mEdtUrl.setFocusableInTouchMode(true);

        mEdtUrl.requestFocus();

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(mEdtUrl, 0);

        // Rows are sorted on the createdat column, newest first; onHiddenChanged runs the same
        // query again.
        mHistory = LitePal.order("createdat desc").find(InputHistory.class);


        mHistoryAdapter = new InputHistoryAdapter(mContext, mHistory);

        inputUrlHisList = view.findViewById(R.id.input_url_history);

        inputUrlHisList.setAdapter(mHistoryAdapter);

        // The bar is only made visible when rows exist; with an empty history, its visibility
        // stays as the layout sets it.
        if (mHistory.size() > 0){
            mInput_url_clear_his_layout.setVisibility(View.VISIBLE);
        }

        //设置点击输入历史项时进入
        inputUrlHisList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // i indexes mHistory directly, because the adapter shows that same list in the
                // same order.
                mUrl = mHistory.get(i).getUrl();
                openUrl();
            }
        });
        //设置长按弹出菜单
        inputUrlHisList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                //弹出菜单，点击删除，即删除该条数据


                //我们无法获取当前的y轴，所以要间接获取
                int[] xy = new int[2];
                // Window coordinates of the pressed row's top-left corner serve as the menu
                // anchor.
                view.getLocationInWindow(xy);
                int x = xy[0];
                int y = xy[1];

                // The overflow test uses a 110dp menu height and a 50dp margin. When the menu
                // would run past the screen bottom, it is moved up by 110dp plus 50dp. At density
                // 3 on a 2000px screen with y = 1700: 1700 + 330 + 150 = 2180 > 2000, so y becomes
                // 1700 - 330 - 150 = 1220.
                int pHeight = getResources().getDisplayMetrics().heightPixels;
                int wHeight = DensityUtils.dp2px(mContext, 110);

                int xOffset = DensityUtils.dp2px(mContext, 50);
                int yOffset = DensityUtils.dp2px(mContext, 50);
                //判断是否溢出
                if ((y + wHeight + yOffset) > pHeight){
                    y = y - wHeight - xOffset;
                }
                //显示菜单
                showDeletePopup(i, x, y);
                // Returning true consumes the long press, so the row's click handler does not also
                // open its URL.
                return true;
            }
        });

        input_top_bar_ll = view.findViewById(R.id.input_top_bar_layout);

        input_url_clear_history = view.findViewById(R.id.input_url_clear_history);

        input_url_clear_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //调用Orm的方法，清空数据库
                LitePal.deleteAll(InputHistory.class);
                //还原操作
                if (mHistory != null){
                    // The list is emptied in place rather than set to null, so the adapter, which
                    // shares it, renders no rows.
                    mHistory.clear();
                }

                mHistoryAdapter.notifyDataSetChanged();
                //隐藏本身
                mInput_url_clear_his_layout.setVisibility(View.GONE);

            }
        });

        //TODO:还需要判断网页主题是黑夜还是白天模式。
        boolean nightMode = AppUtils.isNightMode(mContext);
        // Night mode recolors the top bar, the list and the clear bar. Day mode leaves those at
        // their layout colors and only sets the trash icon.
        if (nightMode){
            input_top_bar_ll.setBackgroundResource(R.color.common_top_bar_bg_night);
            inputUrlHisList.setBackgroundResource(R.color.bottom_bar_bg_night);

            //清空栏
            mInput_url_clear_his_layout.setBackgroundResource(R.color.bottom_bar_bg_night);

            input_url_clear_history.setBackgroundResource(R.drawable.ic_trash_white);

        }else {

            input_url_clear_history.setBackgroundResource(R.drawable.ic_trash_white);

        }

        //根据配置显示当前搜索引擎的图标
        icon_search_engine.setImageResource(mContext.getResources().getIdentifier(pref.getString(getString(R.string.pref_key_search_engine), "google").toLowerCase(), "drawable", mContext.getPackageName()));

        // The engine menu always opens at a fixed offset of 15dp from the left and 70dp from the
        // top, independent of where the icon sits.
        icon_search_engine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击搜索引擎，弹出一个菜单。
                showEnginePopup(DensityUtils.dp2px(mContext, 15), DensityUtils.dp2px(mContext, 70));
            }
        });

        // The fragment is the lifecycle owner, so this callback is removed when the fragment is
        // destroyed. It is enabled only while the fragment is shown, so back closes the input
        // screen and a hidden input screen leaves back to the page.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
    
                closeFragment();

            }

        });

    }

    /**
     * The keyboard is hidden before the host is told to close. Neither the field nor mUrl is reset
     * here; the field is cleared in onHiddenChanged once the fragment is hidden.
     */
    public void  closeFragment(){
        Bundle  mBundle = new Bundle(); //创建aBundle
        mBundle.putString("from", "input_url_fragment");
        mBundle.putString("action", "close_input_url");
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm!=null) {

            imm.hideSoftInputFromWindow(mEdtUrl.getWindowToken(), 0); //强制隐藏键盘

        }
        mListener.onFragmentAction(mBundle);
    }

    /**
     * mUrl must be set before this call. Text that UrlUtils.isUrl accepts is normalized; any other
     * text is encoded and appended to the search URL of the engine stored under "search_engine".
     */
    public void openUrl(){
        // Uses the activity's decor view token rather than the field's token to hide the keyboard.
        InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(((MainAc_uctivity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        Bundle  mBundle = new Bundle(); //创建aBundle
        mBundle.putString("from", "input_url_fragment");
        mBundle.putString("action", "go_url");
        // Example: "cats and dogs" fails isUrl, so Uri.encode turns it into "cats%20and%20dogs",
        // which is appended to the engine's search URL. The engine menu writes under the
        // pref_key_search_engine resource, so this literal key sees that choice only when the
        // resource's value is "search_engine".
        if(UrlUtils.isUrl(mUrl)){
            mBundle.putString("url", UrlUtils.normalizeUrl(mUrl));
        }else {
            //获取本地搜索引擎名字，编码后拼接
            mBundle.putString("url", UrlUtils.getSearchUrl(pref.getString("search_engine", "google")) + Uri.encode(mUrl));
        }
        mListener.onFragmentAction(mBundle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Back handling follows visibility: while hidden, the callback is off, so back reaches the
        // page instead of this sheet.
        backCallback.setEnabled(!hidden);

        if (hidden){
            // Clearing the field while hidden also resets the TextWatcher state, so the next show
            // starts with an empty field and the back link.
            mEdtUrl.setText("");
        }else {
            mEdtUrl.setFocusable(true);
            mEdtUrl.setFocusableInTouchMode(true);
            mEdtUrl.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEdtUrl, 0);  //显示键盘
            //重设历史表。
            if (mHistory != null){
                // The list is reloaded in place so that entries saved while the sheet was hidden
                // appear, and the shared adapter sees them after the notify below.
                mHistory.clear();
            }
            mHistory.addAll(LitePal.order("createdat desc").find(InputHistory.class));
            mHistoryAdapter.notifyDataSetChanged();
            //如果存在条目，就显示清除栏
            if (mHistory.size() > 0){
                mInput_url_clear_his_layout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Created lazily by showEnginePopup and rebuilt each time the menu is opened.
     */
    public PopupWindow mPopWindow_searchengine;


    public void showEnginePopup(int x, int y) {

        //弹窗
        if (mPopWindow_searchengine == null || !mPopWindow_searchengine.isShowing()) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = mLayoutInflater.inflate(R.layout.search_engines_pop_window, null, false);
            View rootview = LayoutInflater.from(mContext).inflate(R.layout.frag_input_url, null);
            mPopWindow_searchengine = new PopupWindow(contentView, DensityUtils.dp2px(mContext, 150), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable set together with outside-touchable lets a touch outside the
            // window dismiss it.
            mPopWindow_searchengine.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow_searchengine.setOutsideTouchable(true);
            mPopWindow_searchengine.setFocusable(true);
            mPopWindow_searchengine.showAtLocation(rootview, Gravity.TOP|Gravity.START, x, y);

            ListView engine_list = contentView.findViewById(R.id.search_engine_list);

            //每次意图显示时重新获取视图

            ArrayList<SearchEngineItem> engineItems = new ArrayList<>();

            // The click handler indexes this list by position; it holds the six fixed entries
            // added below, in that order.
            final List<SearchEngineItem> finalEngineItems = engineItems;

            engineItems.add(new SearchEngineItem("Google", R.drawable.google));
            engineItems.add(new SearchEngineItem("Bing", R.drawable.bing));
            engineItems.add(new SearchEngineItem("Yahoo", R.drawable.yahoo));
            engineItems.add(new SearchEngineItem("DuckDuckGo", R.drawable.duckduckgo));
            engineItems.add(new SearchEngineItem("Baidu", R.drawable.baidu));
            engineItems.add(new SearchEngineItem("Yandex", R.drawable.yandex));

            engine_list.setAdapter(new SearchEngineAdapter(mContext, engineItems));

            engine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //更新搜索引擎指示
                    icon_search_engine.setImageResource(finalEngineItems.get(position).getIcon());
                    //复写存入配置文件
                    SharedPreferences settings = mContext.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(getString(R.string.pref_key_search_engine), finalEngineItems.get(position).getTitle());
                    editor.apply();
                    mPopWindow_searchengine.dismiss();
                }
            });

        }

    }

    /**
     * Both handlers capture position, which indexes mHistory as it stood at the long press.
     */
    public void showDeletePopup(int position, int x, int y) {

        //弹窗
        if (deletePopupWindow == null || !deletePopupWindow.isShowing()) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = mLayoutInflater.inflate(R.layout.delete_pop_window_ab, null, false);
            View rootview = LayoutInflater.from(mContext).inflate(R.layout.frag_input_url, null);
            // The window is 120dp by 100dp. It is shown 50dp below the y from the long-press
            // handler and centered horizontally, with x applied as the offset.
            deletePopupWindow = new PopupWindow(contentView, DensityUtils.dp2px(mContext, 120), DensityUtils.dp2px(mContext, 100));
            deletePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            deletePopupWindow.setOutsideTouchable(true);
            deletePopupWindow.setFocusable(true);
            deletePopupWindow.showAtLocation(rootview, Gravity.TOP|Gravity.CENTER_HORIZONTAL, x, y + DensityUtils.dp2px(mContext, 50));
            TextView popup_delete = contentView.findViewById(R.id.popup_delete);

            popup_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //根据id删除该条目
                    LitePal.delete(InputHistory.class, mHistory.get(position).getId());
                    //通过条目重设表
                    mHistory.remove(position);
                    mHistoryAdapter.notifyDataSetChanged();
                    // Removing the last row hides the clear bar, mirroring the places where the
                    // bar is shown.
                    if (mHistory.size() == 0){
                        mInput_url_clear_his_layout.setVisibility(View.GONE);
                    }

                    deletePopupWindow.dismiss();
                }
            });

            //复制链接，连同粘贴。
            TextView popup_copy_link = contentView.findViewById(R.id.popup_copy_link);
            popup_copy_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InputHistory inputHistory = mHistory.get(position);//View点击事件的复制粘贴板处理
                    ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The stored URL serves as both the clip label and the parsed URI content.
                    ClipData data = ClipData.newRawUri(inputHistory.getUrl(),Uri.parse(inputHistory.getUrl()));
                    clipboard.setPrimaryClip(data);
                    Toast toast = Toast.makeText(mContext, getString(R.string.copy_link_success), Toast.LENGTH_SHORT);
                    toast.show();
                    deletePopupWindow.dismiss();

                }
            });

        }

    }


    @Override

    public void onAttach(Context context) {

        super.onAttach(context);

        // The host must implement the listener; any other context makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {

            mListener = (OnFragmentInteractionListener) context;

            mContext = context;

            // Needs a context, so the preferences are opened here rather than in a field
            // initializer, and before onViewCreated reads them.
            pref = mContext.getSharedPreferences(getString(R.string.pref_file_name),Context.MODE_PRIVATE);

        } else {

            throw new RuntimeException(context.toString()

                    + " must implement OnFragmentInteractionListener");

        }

    }



    @Override

    public void onDetach() {

        super.onDetach();

        // Both references are dropped so the fragment keeps no hold on the activity after detach;
        // callbacks through the listener belong to the period between onAttach and onDetach.
        mListener = null;

        mContext = null;

    }

}
