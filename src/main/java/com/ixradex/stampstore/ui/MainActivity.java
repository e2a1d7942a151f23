/*
 * Runs the main screen: a pager with three tabs (home, cart and account), a row of tab indicators,
 * a left sliding menu, and a keyword search bar that is shown only on the home tab. onCreate reads
 * the screen size, then builds the sliding menu, the views, the fragment list and the listeners,
 * in that order. Switching to the cart or account tab while logged out opens LoginActivity with
 * the tab position instead. Network results arrive through successCallBack and errorCallBack and
 * are passed to both the home-page and cart callback objects. The isQueryShoppingCart flag stops a
 * second cart-count request from starting while one is pending.
 */
package com.ixradex.stampstore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinapost.publiclibrary.ErrorMsg;
import com.chinapost.publiclibrary.NetUtil;
import com.chinapost.publiclibrary.ServiceInvoker;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseFragmentActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.fragment.HomepageFragment;
import com.ixradex.stampstore.fragment.MyFragment;
import com.ixradex.stampstore.fragment.ShoppingCartFragment;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.JYCommonRequest;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.service.BroadcastReceiverUtil;
import com.ixradex.stampstore.ui.busi.BusinessDetailsActivity;
import com.ixradex.stampstore.ui.busi.BusinessSearchListActivity;
import com.ixradex.stampstore.ui.user.LoginActivity;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.view.CallPhoneDialog;
import com.ixradex.stampstore.view.ChangeColorIconWithText;
import com.ixradex.stampstore.view.CustomToast;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.MyViewPage;
import com.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 集邮商城的主界面
 */
public class MainActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * A new receiver is made in each onStart for the reboot action and unregistered in onStop.
     */
    public   BroadcastReceiverUtil receiver;
    /**
     * Set to the running instance in initView; changeCount, loadShoppingCartCount and several
     * dialogs use it instead of this.
     */
    public static MainActivity mainActivity;		//自身静态引用
    /**
     * Sent with the cart-count request in loadShoppingCartCount.
     */
    public String busiNo;
    /**
     * Receives every success and error callback; it must be non-null by the time any request
     * completes, because the callbacks call it without a check.
     */
    public ICallBack callBackHomePage;
    /**
     * Also receives every callback, after callBackHomePage, and must be non-null by then too.
     */
    public ICallBack callBackShoppingCart;
    /**
     * Screen metrics are read in onCreate before initSlidingMenu, which uses the width.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected float mDensity;
    private SlidingMenu menu;					//左边弹出框
    private ListView listv_slidingmenu;		//左菜单项
    /**
     * Each map holds an "image" drawable id, a "text" label and a "position" code (one of the
     * SLIDINGMENU constants) that onItemClick switches on.
     */
    private ArrayList<HashMap<String, Object>> bottomFunctions; //左边菜单项
    /**
     * SLIDINGMENU_1 is also used as the threshold 1 in clickTab and onPageSelected: tabs at index
     * 1 or higher need a login.
     */
    private final int SLIDINGMENU_0 = 0;// 没有选择
    private final int SLIDINGMENU_1 = 1;// 版本升级
    private final int SLIDINGMENU_2 = 2;// 关于
    private final int SLIDINGMENU_3 = 3;// 客服电话
    private ImageView btn_clear;     //清空ImageView
    private EditText et_search;      //店铺搜索框
    public LinearLayout ll_search_bar;
    /** slidingmenu结束 **/
    public MyViewPage mBaseViewPager;
    /**
     * Only the entries at index 1 and 2 are passed to fragments, as the "title" argument.
     */
    private String[] mTitles = new String[] { "首页", "购物车", "我的账户" };
    /**
     * The order is fixed: 0 home, 1 cart, 2 account. Other methods index this list directly and
     * cast by position.
     */
    private List<Fragment> mTabs = new ArrayList<Fragment>();// 首页，购物车，个人中心,创建fragment集合
    public MyFragmentPagerAdapter mAdapter;
    /**
     * One flag per tab. When a flag is true, instantiateItem replaces the page with the fragment
     * from mTabs and then clears the flag.
     */
    boolean[] fragmentsUpdateFlag = new boolean[3];
    /**
     * Kept in the same order as mTabs, so an indicator's index is its page index.
     */
    private List<ChangeColorIconWithText> mTabIndicators = new ArrayList<ChangeColorIconWithText>();
    /** 购物车数量 */
    public TextView tv_shopping_number;
    /** 首页请求的函数列表 */
    public List<Map<String,String>> homepaseBusis = null;
    /** 是否正在查询购物车中数据标志 */
    public boolean isQueryShoppingCart = false;
    /** 订单创建标志 */
    public boolean isCreateOrderSuccess = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the width must be read before initSlidingMenu, and initView must find
        // mBaseViewPager and et_search before initDatas and initEvent use them.
        super.onCreate(savedInstanceState);
        /** 将当前的Activity添加到堆栈Map中 */
        AppManager.getInstance().addActivity(this);
        menu = new SlidingMenu(this);
        setContentView(R.layout.activity_main);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
        mDensity = metric.density;
        initSlidingMenu();
        initView();
        initDatas();
        initEvent();
    }
    
    /**
     * Left empty; views are looked up in initView.
     */
    @Override
    protected void findViewById() {
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	// Resets a static flag on BusinessDetailsActivity each time this screen becomes visible.
    	BusinessDetailsActivity.isSuceess0032 = true;
    	
    	receiver = new BroadcastReceiverUtil();
    	IntentFilter filter= new IntentFilter();
    	filter.addAction("com.ixradex.stampstore.action.REBOOT");
    	 this.registerReceiver(receiver,filter);
    	
    }
    public void queryShoppingCartCount(){
		loadShoppingCartCount();
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	if(receiver != null){
    		this.unregisterReceiver(receiver);
    	}
    }
    
   /**
    * Hides the badge at zero; otherwise it shows the count, for example 3 shows "3". It writes
    * through the static instance.
    */
   public void changeCount(int recordNum){ 
	   mainActivity.tv_shopping_number.setVisibility(recordNum == 0 ? View.GONE : View.VISIBLE);    
	   mainActivity.tv_shopping_number.setText(String.valueOf(recordNum));
	   
   }
    
    /**
     * 设置菜单滑动屏幕的参数
     */
    private void initSlidingMenu() {
        /*******************设置滑动侧边栏********************/
        // 设置滑动的方式
        menu.setMode(SlidingMenu.LEFT);
        // Margin touch mode lets only a swipe from the screen edge drag the menu open.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setSecondaryShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The menu gets half the screen width; on a 1080-pixel-wide screen it is 540 pixels.
        menu.setBehindWidth(mScreenWidth / 2);
        menu.setFadeDegree(0.75f);
        // 依附在Activity上
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // 绑定侧边栏to视图类
        menu.setMenu(R.layout.left_slidingmenu_view);
        menu.setFadeEnabled(true);
        
        // The list lives in the menu layout that setMenu just attached, so it is found through the
        // activity.
        listv_slidingmenu = (ListView) findViewById(R.id.listv_slidingmenu);
        String[] right_slidingmenu_texts = { getString(R.string.home_left_version), getString(R.string.home_left_consult) };
        int[] right_slidingmenu_imgids = { R.drawable.icon_home_left_version,R.drawable.icon_home_left_consult};
        int[] SLIDINGMENU={SLIDINGMENU_1,SLIDINGMENU_3};
        bottomFunctions = new ArrayList<HashMap<String, Object>>();
        // The loop runs over the image array, so the text and code arrays must be at least as
        // long.
        for (int i = 0; i < right_slidingmenu_imgids.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", right_slidingmenu_imgids[i]);
            map.put("text", right_slidingmenu_texts[i]);
            map.put("position", SLIDINGMENU[i]);
            bottomFunctions.add(map);
        }
        SlidingMenuAdapter adapter = new SlidingMenuAdapter(bottomFunctions);
        listv_slidingmenu.setAdapter(adapter);
        listv_slidingmenu.setOnItemClickListener(this);
    }
    
    
    
    
    /**
     * 侧滑栏Item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Menu taps are ignored while a transaction call is running.
    	if(TranStampCall.isRunning()){
    		return;
    	}
        // The code stored in the row decides the action, not the row index. For example, row 1
        // holds code 3 and opens the phone dialog.
        int positionClick = Integer.parseInt(bottomFunctions.get(position).get("position").toString());
        switch (positionClick) {
            case SLIDINGMENU_1:
                // The version check needs the network; without it only a toast is shown.
                if (!NetUtil.isConnect(this)) {
                    CustomToast.showToast(this, getString(R.string.not_network_text));
                } else {
                    // checkAppVersion hides this popup when it finishes.
                    LoadingDialog.showPopupWindow("版本检测中...", this);// 弹出提示信息
                    // The version check runs off the UI thread. Looper.prepare lets
                    // checkAppVersion show a toast and create handlers there. The looper is quit
                    // before Looper.loop, so the thread ends after the check.
                    new Thread() {
                        public void run() {
                            Looper.prepare();
                            checkAppVersion();
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        };
                    }.start();
                }
                break;
            case SLIDINGMENU_2:
                OpenActivity.openActivity(AboutActivity.class, null);
                break;
            case SLIDINGMENU_3:
                // The dialog is built with the static instance and the menu list.
                new CallPhoneDialog(mainActivity,listv_slidingmenu);
                break;
            default:
                break;
        
        }
    }

    /**
     * 各处事件点击事件
     */
    private void initEvent() {
        // 设置页面切换事件
        mBaseViewPager.setOnPageChangeListener(this);
        /** 文本监听器 **/
        TextWatcher mTextWatcher = new TextWatcher() {
            // 监听文字变换
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            // 输入之前
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // 输入之后
            public void afterTextChanged(Editable s) {
                // 判断输入框是否为空
                if (et_search.getText().toString() != null && !et_search.getText().toString().equals("")) {
                    btn_clear.setVisibility(View.VISIBLE);//当输入框中有字符时，启动文本清除按钮
                    // Moves the cursor to the end of the text after each change.
                    et_search.setSelection(et_search.getText().toString().length());
                } else {
                    // INVISIBLE keeps the button's space in the layout, so the search field does
                    // not resize.
                    btn_clear.setVisibility(View.INVISIBLE);
                }
            }
        };
        et_search.addTextChangedListener(mTextWatcher);
        // The keyboard shows a search key. The listener below handles that key and also a hardware
        // Enter press.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 回车键 事件处理
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                	keywordSearchBusi();
                    // Returning true consumes the action, so the keyboard does nothing more with
                    // it.
                    return true;
                }
                return false;
            }
        });
        
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which hides this button.
                et_search.getText().clear();
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // The home fragment gets an empty bundle with no title.
        HomepageFragment hpFragment = new HomepageFragment();
        Bundle bundle = new Bundle();
        hpFragment.setArguments(bundle);
        mTabs.add(hpFragment);

        ShoppingCartFragment sCartFragment = new ShoppingCartFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("title", mTitles[1]);
        sCartFragment.setArguments(bundle1);
        mTabs.add(sCartFragment);

        MyFragment meFragment = new MyFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("title", mTitles[2]);
        meFragment.setArguments(bundle2);
        mTabs.add(meFragment);

        // mTabs must be full before the adapter is set, because getCount reads its size.
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        mBaseViewPager.setAdapter(mAdapter);
    }

    /**
     * 主界面的各个控件
     */
    @Override
    protected void initView() {
        // Set first, so that listeners and methods that use the static reference see this
        // instance.
        mainActivity = this;
        findViewById(R.id.iv_left_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.toggle();
            }
        });

        tv_shopping_number = (TextView) findViewById(R.id.tv_shopping_number);
        // The badge stays hidden until changeCount is given a count other than zero.
        tv_shopping_number.setVisibility(View.GONE);
        ll_search_bar = (LinearLayout)findViewById(R.id.ll_search_bar);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_clear = (ImageView) findViewById(R.id.btn_clear);
        mBaseViewPager = (MyViewPage) findViewById(R.id.id_viewpager);

        ChangeColorIconWithText one = (ChangeColorIconWithText) findViewById(R.id.id_indicator_one);
        mTabIndicators.add(one);
        ChangeColorIconWithText two = (ChangeColorIconWithText) findViewById(R.id.id_indicator_two);
        mTabIndicators.add(two);
        ChangeColorIconWithText three = (ChangeColorIconWithText) findViewById(R.id.id_indicator_three);
        mTabIndicators.add(three);
        // 设置点击事件
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        // 默认选中第一个
        one.setIconAlpha(1.0f);
        // The search icon starts the same search as the keyboard search key.
        findViewById(R.id.iv_serach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	keywordSearchBusi();
            }
        });
    }

    /**
     * 导航项FragmentAdapter，刷新使用
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Kept so that instantiateItem can run its own transactions.
         */
        FragmentManager fm;
        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }
        public int getCount() {
            return mTabs.size();
        }
        @Override
        public Fragment getItem(int position) {
            // position is always less than getCount, so the modulo leaves it as it is; for
            // example, 2 % 3 is 2.
            return mTabs.get(position % getCount());
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so instantiateItem
            // runs again and any update flag takes effect.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass returns the fragment already registered under this page's tag, or
            // creates one through getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String fragmentTag = fragment.getTag();

            // When the flag is set, the old fragment is removed and the list's fragment is added
            // under the same tag, so that the superclass finds it by tag next time. The flag is
            // then cleared so this happens only once.
            if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                fragment = mTabs.get(position % getCount());
                ft.add(container.getId(), fragment, fragmentTag);
                ft.attach(fragment);
                ft.commit();
                fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
            }
            return fragment;
        }
    }

    //设置强制显示Overflow
    private void setOverflowButtonAlways() { 
        try {
            // Reflection sets the private sHasPermanentMenuKey field to false so that the overflow
            // menu button is shown. Any failure is only printed.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKey.setAccessible(true); 
            menuKey.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    	// Tab clicks are ignored while a transaction call is running.
    	if(TranStampCall.isRunning()){
    		return;
    	}
        clickTab(v);
    }

   /**
    * 关键字搜索商户
    */
	private void keywordSearchBusi() {
		if (TranStampCall.isRunning()) {
			return;
		}
		//初始化错误消息类型
		ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
		String etSearch = et_search.getText().toString().trim();//搜索文本内容
		String hintString = getString(R.string.search_word_not_null);//提示搜索内容为空
		// The text is trimmed, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(etSearch)) {
			ErrorMsgChangeShow.showToastUniteTip(AppManager.getInstance().getLastElementActivity(), errorMsg, hintString, "");
		} else {
			String keyword = et_search.getText().toString().trim();// 获取待搜索的字符串
			Bundle bundle = new Bundle();
			// The shop to search comes from the first entry of the home fragment's busiLists: the
			// first item of its busiNo list and of its merchID list are sent with the keyword. If
			// busiLists is empty, the toast for code "0048" is shown instead.
			HomepageFragment hFragment = ((HomepageFragment) mTabs.get(0));
			// 从首页获取店铺信息
			if (hFragment.busiLists != null &&	!hFragment.busiLists.isEmpty()) {
				HashMap<String, Object> item = hFragment.busiLists.get(0);
				bundle.putString("keyword", keyword);
				ArrayList<String> busiNos = (ArrayList<String>) item.get("busiNo");
				ArrayList<String> merchIDs = (ArrayList<String>) item.get("merchID");
				bundle.putString("busiNo",  busiNos.get(0)); 
			    bundle.putString("merchID", merchIDs.get(0));
			    OpenActivity.openActivity(BusinessSearchListActivity.class, bundle);	
			} else {
				ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0048", "");
				ErrorMsgChangeShow.showToastUniteTip(MainActivity.this, mErrorMsg, "", "0048");						
			}
		}
	}
    
    /**
     * 检查版本更新
     */
    public void checkAppVersion() {
        // This runs on the background thread started by onItemClick. versionUpdates returns the
        // server's version synchronously, and versionComplete compares it with the installed
        // version. The "latest version" toast appears only when no newer version is reported.
        String mAppId = AppUtils.getAppName();
        String mAppVersion = AppUtils.getVersionName(MainActivity.mainActivity);
        ServiceInvoker serviceInvoker = new ServiceInvoker(this, mHandler);
        String serviceVersion = serviceInvoker.versionUpdates(mAppId, mAppVersion);
        boolean versionComplete = AppUtils.versionComplete(this, serviceVersion, mAppVersion);
        if (versionComplete) {
            Log.i("Tang", "******发现新版本******");
        } else {
            CustomToast.showToast(this,"已是最新版本.");
        }
        // Posted through mHandler, so the popup is closed from the handler's thread rather than
        // this worker thread.
        LoadingDialog.hidePopupWindow(mHandler);// 隐藏弹框
    }

    /**
     * 选择导航项
     * @param v
     */
    private void clickTab(View v) {
        // Stays 0 if the view's id is not one of the three indicators.
        int position = 0;
        switch (v.getId()) {
        case R.id.id_indicator_one:
            position = 0;
            break;
        case R.id.id_indicator_two:
            position = 1;
            break;
        case R.id.id_indicator_three:
            position = 2;
            break;
        }
        // The cart or account tab while logged out opens LoginActivity with the tab index, and the
        // pager does not move.
        if (position >= SLIDINGMENU_1&&!StampApplication.appCstmMsg.isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            OpenActivity.openActivity(this, LoginActivity.class, bundle);
        } else {
            // After 200 ms, all indicators are cleared, the chosen one is lit, and the pager jumps
            // there without animation. The fragment's onStart is then called directly so that it
            // refreshes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetOtherTabs();
                    switch (v.getId()) {
                        case R.id.id_indicator_one:
                            mTabIndicators.get(0).setIconAlpha(1.0f);
                            mBaseViewPager.setCurrentItem(0, false);
                            mTabs.get(0).onStart();
                            break;
                        case R.id.id_indicator_two:
                            mTabIndicators.get(1).setIconAlpha(1.0f);
                            mBaseViewPager.setCurrentItem(1, false);
                            mTabs.get(1).onStart();
                            break;
                        case R.id.id_indicator_three:
                            mTabIndicators.get(2).setIconAlpha(1.0f);
                            mBaseViewPager.setCurrentItem(2, false);
                            mTabs.get(2).onStart();
                            break;
                    }
                }
            }, 200);
        }
    }
    /**
	 * 选择选项卡
	 * 
	 * @param position
	 */
	public void selectTab(final int position) {
	    // Unlike clickTab, this does not check the login state and moves the pager with animation.
	    resetOtherTabs();
		mTabIndicators.get(position).setIconAlpha(1.0f);
		mBaseViewPager.setCurrentItem(position);
		//数据刷新
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Posted to the UI thread. Because getItemPosition returns POSITION_NONE, this
				// rebuilds every page.
				mAdapter.notifyDataSetChanged();
				
			}
		});
		
	}

    /**
     * 恢复其他导航栏图片的原有透明度
     */
    private void resetOtherTabs() {
        // Clears every indicator, including the current one; callers light the chosen one
        // afterwards.
        for (int i = 0; i < mTabIndicators.size(); i++) {
            mTabIndicators.get(i).setIconAlpha(0);
        }

    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 如果positionOffset>0，那么说明页面在滑动
        if (positionOffset > 0) {
            // An offset above zero means the pager is between position and position + 1, so the
            // right-hand indicator exists. For example, an offset of 0.3 between pages 0 and 1
            // sets 0.7 on the left and 0.3 on the right.
            ChangeColorIconWithText left = mTabIndicators.get(position);
            ChangeColorIconWithText right = mTabIndicators.get(position + 1);
            // 设置图标透明变化
            left.setIconAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
    	
        // Page 1 or 2 while logged out opens LoginActivity with the page index and returns before
        // the delayed update.
        if (position >= SLIDINGMENU_1) {
            if(!StampApplication.appCstmMsg.isLogin())
            {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                OpenActivity.openActivity(this, LoginActivity.class, bundle);
                return ;
            }
            
            //首页时，显示搜索框
            if(position==0) {ll_search_bar.setVisibility(View.VISIBLE);}
            else ll_search_bar.setVisibility(View.GONE);
        }
        // After 200 ms, the search bar is shown only for page 0 and the soft keyboard is hidden.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(position==0) ll_search_bar.setVisibility(View.VISIBLE);
                else ll_search_bar.setVisibility(View.GONE);

                // 隐藏软键盘
                AppUtils.hideInput(mainActivity, findViewById(R.id.et_search));

            }
        }, 200);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12288 with RESULT_OK reloads the account tab's data.
        if (requestCode == 12288 && resultCode==RESULT_OK) {
            MyFragment fragment = (MyFragment) mTabs.get(2);
            fragment.loadData();
        }
 
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the search bar to match the current page when the activity comes back.
        if (mBaseViewPager != null) {
            int currentItem = mBaseViewPager.getCurrentItem();
            if (currentItem == 0) {
                ll_search_bar.setVisibility(View.VISIBLE);
            } else {
                ll_search_bar.setVisibility(View.GONE);
            }
        }
        // 隐藏软键盘
        AppUtils.hideInput(mainActivity, findViewById(R.id.et_search));
    }
    
    
    /**
     * 重新初始化购物车
     */
    public void reShoppingCartInit(){
    	// Checks the size and the type before casting, so a changed tab list does not throw here.
    	if(mTabs.size()>1 && mTabs.get(1) instanceof ShoppingCartFragment){
    		 ShoppingCartFragment cartFragment =  (ShoppingCartFragment) mTabs.get(1);
			 cartFragment.notSearchBusiInfo();
			
    	}
    }
    
    public void loadShoppingCartCount(){
    	// Synchronized on the static instance. The flag is checked and set together so that only
    	// one count request is in flight; successCallBack and errorCallBack clear it when the
    	// JY0032 response comes back. Nothing is sent while logged out.
    	synchronized(mainActivity){
			if(StampApplication.appCstmMsg.isLogin() && !isQueryShoppingCart){
				isQueryShoppingCart = true;
				JYCommonRequest.shoppingcartRequest(4, StampApplication.appCstmMsg.cstmNo,busiNo, mainActivity);
			}
		}
    }
    

    @Override
    public void successCallBack(String requestCode, String respond) {
    	// Clears the pending-count flag for the JY0032 response, then forwards the result to both
    	// callbacks.
    	if(requestCode == TranNumber.JY0032){
        	isQueryShoppingCart = false;
        }
    	callBackHomePage.successCallBack(requestCode, respond);
    	callBackShoppingCart.successCallBack(requestCode, respond);
    }

    @Override
    public void errorCallBack(String requestCode, String clickType) {
    	// Same as the success path: the flag is cleared for JY0032 before the error is forwarded.
    	if(requestCode == TranNumber.JY0032){
        	isQueryShoppingCart = false;
        }
    	callBackHomePage.errorCallBack(requestCode, clickType);
    	callBackShoppingCart.errorCallBack(requestCode, clickType);
    }

    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any loading popup before the app exits through AppManager with the static
		// instance.
		LoadingDialog.hidePopupWindow(mHandler);
		//将堆栈中的activity移除
		AppManager.getInstance().AppExit(mainActivity);  
	}
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// 按返回键关闭侧边栏或退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open sliding menu first; otherwise it goes to the two-press exit
			// check.
			if (menu.isMenuShowing()) {
				menu.toggle();
			} else {
				exitBy2Click();
			}
		} else {
			// Other keys get the default handling; back is always consumed.
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}
    
    // 退出判断
 	public boolean isExit = false;
 	/**
 	 * The first back press sets isExit, shows a toast and starts a 2000 ms timer that resets the
 	 * flag and cancels the timer so its thread ends. A second press within those two seconds exits
 	 * the app.
 	 */
 	private void exitBy2Click() {
 		if (isExit == false) {
 			isExit = true;
 			
 			Timer tExit = new Timer();
 			tExit.schedule(new TimerTask() {
 				@Override
 				public void run() {
 					isExit = false;
 					tExit.cancel();
 				}
 			}, 2000);
 			
 			Toast.makeText(mainActivity, getString(R.string.exit_info_text), Toast.LENGTH_SHORT).show();
 		} else {
 			AppManager.getInstance().AppExit(this);  
 		}
 	}
    
    
    
    /**
     * 首页与购物车回调接口
     *
     */
    public interface ICallBack{
    	/**
    	 * Both MainActivity and the callback objects implement these signatures; the result is
    	 * forwarded unchanged.
    	 */
    	public abstract void successCallBack(String requestCode, String respond);
    	public abstract void errorCallBack(String requestCode, String clickType);
     }

	/**
	 * Shows each menu map's "text" as the row label and its "image" drawable to the left of the
	 * text. Rows are reused through a ViewHolder kept in the view's tag.
	 */
	private class SlidingMenuAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> slidingMenuList;// 数据集序
		public SlidingMenuAdapter(ArrayList<HashMap<String, Object>> slidingMenuList) {
			this.slidingMenuList = slidingMenuList;
		}
		@Override
		public int getCount() {
			return slidingMenuList.size();
		}
		@Override
		public HashMap<String, Object> getItem(int position) {
			return slidingMenuList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// 使用inflater
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, so the row's own layout parameters come from the list.
				convertView = inflater.inflate(R.layout.item_slidingmenu_view, null);
				viewHolder = new ViewHolder();
				viewHolder.textName = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 绑定数据source
			HashMap<String, Object> map = getItem(position);
			if (map != null) {
				String text = map.get("text").toString();
				viewHolder.textName.setText(text);
				// The drawable id is stored in the map as an Integer, so it is read back with
				// toString and parseInt.
				int resId = Integer.parseInt(map.get("image").toString());
				viewHolder.textName.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(resId), null, null, null);
			}
			return convertView;
		}
		class ViewHolder {
			TextView textName;
		}
	}
}
