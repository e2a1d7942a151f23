/*
 * Splash screen that, each time it starts, first wipes cached files and databases if the installed
 * app version differs from the stored one, then runs an update check on a background thread. It
 * reads the configuration version from the local database when one exists. It then asks the
 * service what to do: on "loginPage" it unzips the configuration archive, confirms the database
 * file exists, signs in, fills StampApplication.appSysBaseInfo and opens MainActivity. Failures go
 * either to coded hint dialogs through showAlertHint or to the retry/exit dialog in
 * exceptionDialog, and a retry runs loadData again. The static isFun flag marks whether a check
 * thread is running.
 */
package com.ixradex.stampstore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.chinapost.publiclibrary.ErrorMsg;
import com.chinapost.publiclibrary.MsgReturn;
import com.chinapost.publiclibrary.ServiceInvoker;
import com.ixradex.stampstore.db.CommonDao;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.Constants;
import com.ixradex.stampstore.utils.mbutils.NetWorkUtils;
import com.ixradex.stampstore.utils.mbutils.SPUtils;
import com.ixradex.stampstore.utils.mbutils.ZipFileUtility;
import com.ixradex.stampstore.utils.ywutils.DataCleanManager;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * <b>类名</b>: SplashActivity<br>
 * <b>描述</b>: app启动欢迎页 <br>
 */
public class SplashActivity extends BaseActivity {

    private ImageView mSplashItem_iv = null;

    private String mConfigUnZipPath;  // 配置文件解压缩后，所存放的目录
    private String mConfigFullZipPath; // 配置文件全限定路径名称（不带扩展名）
    /**
     * Sent to checkUpdates as the configuration version; kept unless a local database exists and
     * its CONFIGVERSION entry is non-null.
     */
    private String mCurrentConfigVersion = "20150610";  //配置文件版本号
    private String mErrorCheckUpdate; // 检查配置文件更新的提示

    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; true means no check thread is running. The thread
     * clears it, closeTaskThread sets it back, and exceptionDialog shows nothing while it is
     * false.
     */
    public static boolean isFun = true;
    private ServiceInvoker serviceInvoker;
    private SweetAlertDialog alertDialog;
    private Thread taskThread; //后台线程
    /**
     * Key and expected values of the "action" field in the JSON returned by checkUpdates.
     */
    private String ACTION_NAME="action";
    private String QUIT_NAME="quit";
    private String LOGINPAGE_NAME="loginPage";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        L.disableLogging(); // 关闭日志显示
        // 获取屏幕分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen density and size are stored in the global Constants so other screens can read
        // them without measuring again.
        Constants.SCREEN_DENSITY = metrics.density;
        Constants.SCREEN_HEIGHT = metrics.heightPixels;
        Constants.SCREEN_WIDTH = metrics.widthPixels;
        // 初始化Handler线程
        mHandler = new Handler(getMainLooper());
        findViewById();
    }

    @Override
    protected void findViewById() {
        serviceInvoker=new ServiceInvoker(SplashActivity.this,mHandler);
        serviceInvoker.initService();
        mSplashItem_iv = (ImageView) findViewById(R.id.splash_loading_item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, so the version wipe and the update
        // check repeat. Because a version change deletes the databases before loadData runs,
        // initConfig then finds no database and keeps the default version.
        apkVersionIsChange(AppUtils.getVersionName(SplashActivity.this));
        loadData();
   }

    /**
     * 加载外部数据
     */
    private void loadData(){
        // Closes a retry dialog left over from an earlier attempt before a new check starts.
        if(alertDialog !=null 
                && alertDialog.isShowing()){
            alertDialog.cancel();
        }
        // initConfig must run first, because the thread started by initView reads
        // mConfigUnZipPath, mConfigFullZipPath and mCurrentConfigVersion.
        initConfig();  // 初始化系统配置
        initView(); // 初始化服务层
    }

    /**
     * 加载当前配置文件
     */
	public void initConfig() {
		// Both the database and the archive sit directly in the app's internal files directory,
		// e.g. <filesDir>/<STAMPSTORE_DB_NAME>.
		mConfigUnZipPath = getFilesDir().getAbsolutePath();
		String mPath = new StringBuffer(mConfigUnZipPath).append("/")
				.append(Constants.STAMPSTORE_DB_NAME).toString();
		mConfigFullZipPath = new StringBuffer(mConfigUnZipPath).append("/")
				.append(Constants.STAMPSTORE_CONFIG_NAME).toString();
		File file = new File(mPath);
		// 更新配置文件的版本号
		if (file.exists()) {
			String oldConfigVersion = DataDictionaryUtil.queryPM_SIGNSERVICE(SplashActivity.this,"CONFIGVERSION");
			if (oldConfigVersion != null) {
				mCurrentConfigVersion = oldConfigVersion;
			}
		}
		if (mErrorCheckUpdate == null) {
			mErrorCheckUpdate = getString(R.string.not_network_text);
		}
	}

    @Override
    protected void initView() {
        // If isFun is false, a check thread is already running, and initView returns without
        // starting a second one.
        if(isFun){
            taskThread=new Thread(){
                @Override
                public void run() {
                    // This gives the worker thread its own Looper. It is quit before Looper.loop
                    // at the end, so the thread ends once the check is done.
                    Looper.prepare();
                    try {
                    	// Cleared first thing in the thread; the finally block restores it through
                    	// closeTaskThread.
                    	isFun=false;
                    	String result=serviceInvoker.checkUpdates(AppUtils.getAppName(), AppUtils.getVersionName(SplashActivity.this),mCurrentConfigVersion);
                    	// An empty JSON object is handled like a "quit" action: hint 0048.
                    	if("{}".equals(result)){
                   		 	showAlertHint("0048");
                        }else{
                        	 JSONObject resultJson=new JSONObject(result);
                        	 //根据action判断后续的操作
                        	 String action=(String) resultJson.get(ACTION_NAME);
                             if(action.equals(QUIT_NAME)){
                            	showAlertHint("0048");
                             }else if(action.equals(LOGINPAGE_NAME)){//登录页面  
                            	//解压配置文件
                           		boolean isUnZipSuccessful=ZipFileUtility.unZip(mConfigFullZipPath,mConfigUnZipPath);
                           		String mPath = new StringBuffer(mConfigUnZipPath)
                           				.append("/").append(Constants.STAMPSTORE_DB_NAME).toString();
                           		if(isUnZipSuccessful){
               						// The archive is deleted only after a successful unzip; after
               						// a failed unzip it stays for the next attempt.
               						deleteFile(Constants.STAMPSTORE_CONFIG_NAME);
               						CommonDao.getInstance(SplashActivity.this);
               					}
                           		//查询本地配置文件中的数据库是否存在
                           		boolean exists = new File(mPath).exists();
               					// If no database exists at this point (neither new nor from an
               					// earlier run), IOException sends control to the branch that
               					// deletes the archive and offers a retry.
               					if(!exists){
               						throw new IOException();
               					}
                           		//进入系统
                           		MsgReturn loginRet = serviceInvoker.appSignIn(AppUtils.getAppName(),AppUtils.getVersionName(SplashActivity.this));
               					ErrorMsg errorMsg = loginRet.errorMsg;
               					String loginCode = errorMsg.errorCode;
               					// The three values are read from the PM_SIGNSERVICE dictionary in
               					// the unpacked database and copied into the global system info.
               					if("0000".equals(loginCode)){//1、验证参数通过后，表明签到成功
               						String APPID = DataDictionaryUtil.queryPM_SIGNSERVICE(SplashActivity.this, "APPID");
               						String CONFIGVERSION = DataDictionaryUtil.queryPM_SIGNSERVICE(SplashActivity.this, "CONFIGVERSION");
               						String CHANNELNO = DataDictionaryUtil.queryPM_SIGNSERVICE(SplashActivity.this, "CHANNELNO");
               						StampApplication.appSysBaseInfo.appID = APPID;
               						StampApplication.appSysBaseInfo.appConfigVersion=CONFIGVERSION;
               						// No terminal number is known yet at sign-in, so it is set to
               						// an empty string.
               						StampApplication.appSysBaseInfo.curTermNo="";
               						StampApplication.appSysBaseInfo.channelNo=CHANNELNO;
               						StampApplication.appSysBaseInfo.appVersion=AppUtils.getVersionName(SplashActivity.this);
               						// Starting MainActivity and removing this activity from
               						// AppManager must happen on the UI thread.
               						runOnUiThread(new Runnable() {
               							@Override
               							public void run() {
               								openActivity(MainActivity.class);
               								AppManager.getInstance().killActivity(SplashActivity.this);
               							}
               						});
               					}else{//2、系统签到失败后（0050）,重新请求提示框信息
               						// Any sign-in code other than "0000" is shown as hint 0050.
               						showAlertHint("0050");
               					}
                            }
                        }
                    }catch (IOException e) {//配置异常：重试或退出
                        // Removes the archive path, so the next attempt does not unzip the same
                        // data again.
                        ZipFileUtility.DeleteFolder(mConfigFullZipPath);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                exceptionDialog(getString(R.string.retry_config_text));
                            }
                        });
                    }catch(Exception e){
                    	// Covers JSON parse errors, bad casts and service failures; all of them
                    	// show hint 0048.
                    	e.printStackTrace();
                    	showAlertHint("0048");
                    }finally {
                        // Restores isFun so a later onStart or a retry can start a new check, and
                        // so exceptionDialog can show again.
                        closeTaskThread(); //关闭线程
                        String mPath = new StringBuffer(mConfigUnZipPath)
						.append("/").append(Constants.STAMPSTORE_DB_NAME).toString();
				        boolean exists = new File(mPath).exists();
						// Whichever branch ran, a missing database means the archive path is
						// deleted and the retry dialog is offered, on the UI thread, unless a
						// branch above has already offered one.
						if(!exists){
							ZipFileUtility.DeleteFolder(mConfigFullZipPath);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									exceptionDialog(getString(R.string.retry_config_text));
								}
							});
						}
                    }
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            };
            taskThread.start();
        }
    }

    /**
     * 销毁线程
     */
    public void closeTaskThread(){
        // Setting isFun back to true lets initView start a new thread and lets exceptionDialog
        // show.
        isFun = true;
        taskThread = null;
    }

    /**
     * 异常弹出框
     */
    private void exceptionDialog(String contentText) {
        // The dialog is shown only when no check thread is running, AppManager still holds
        // activities and no retry dialog is already showing.
        if (isFun && !AppManager.getInstance().isExistActivityEmpty()
                && (alertDialog == null || !alertDialog.isShowing())) {
            // Exit finishes this activity, while Retry calls loadData again. Back and outside
            // touches are disabled, so the user has to choose one of the two.
            alertDialog=new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.studyCenterTipTitle))
                    .setContentText(contentText)
                    .setCancelText(getString(R.string.btn_exit_text))
                    .setConfirmText(getString(R.string.btn_retry_text))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            alertDialog.cancel();
                            finish();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            loadData();
                            alertDialog.cancel();
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown only while the activity is not finishing.
            if (this != null && !isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * 提示框信息
     *
     * @param wanrCode 提示信息编码
     * @return void
     */
    private void showAlertHint(final String wanrCode) {
		// Posted to the main handler, so the check thread can call this. If the database exists,
		// the hint for wanrCode (category "05") is shown, or code 0049 is shown instead when there
		// is no network. If the database is missing, the retry dialog is shown with either the
		// configuration text or the network-error text.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// This local variable hides the field but rebuilds the same path that initConfig
				// uses.
				final String mConfigUnZipPath = getFilesDir().getAbsolutePath();
				final String mPath = new StringBuilder(mConfigUnZipPath).append("/")
						.append(Constants.STAMPSTORE_DB_NAME).toString();
				File file = new File(mPath);
				if (file.exists()) {
					if (NetWorkUtils.isConnect(SplashActivity.this)) {// 弹出框的提示信息（本地有解压配置文件）
						// 提示文本信息的转换
						ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg(wanrCode, "05");
						// 提示文本框显示
						ErrorMsgChangeShow.showToastUniteTip(SplashActivity.this,
								mErrorMsg, "", getString(R.string.dialog_retry_name),
								getString(R.string.dialog_exit_name),wanrCode);
					} else {
						// 提示文本的显示（网络不可用）
						ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0049",
								"05");
						// 提示文本框显示
						ErrorMsgChangeShow.showToastUniteTip(SplashActivity.this, mErrorMsg, "",getString(R.string.dialog_retry_name),
							getString(R.string.dialog_exit_name),"0049");
					}
				} else {
					if (NetWorkUtils.isConnect(SplashActivity.this)) {
						exceptionDialog(getString(R.string.retry_config_text));
					} else {
						exceptionDialog(getString(R.string.message_network_error_text));
					}
				}
			}
		});
	}  

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the reference does not stop a thread that is still running; the activity is
        // also removed from AppManager.
        taskThread = null;
        AppManager.getInstance().killActivity(this);
    }

    /**
     * 比较APK版本号是否发生变化
     *
     * @param newVersion 当前版本号
     * @return 版本号是否变化， true为变化，false为未变化
     */
    public boolean apkVersionIsChange(String newVersion) {
        boolean result;
        // 获取运用缓存中已安装的APK版本信息
        String version = SPUtils.get(this, "version", "").toString();
        if (version.equals(newVersion)) {
            result = false;
        } else {
            DataCleanManager.cleanFiles(this);  // 清除文件
            DataCleanManager.cleanDatabases(this);  // 清除数据
            SPUtils.put(this, "version", newVersion);  // 更新APK版本号
            result = true;
        }
        return result;
    }

    /**
     * Nothing is done on success callbacks for this screen.
     */
    @Override
    public void successCallBack(String requestCode, String json) {
    }

    @Override
    public void errorCallBack(final String requestCode, final String clickType) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	//判断是否点击了SweetAlertDialog中的按钮
                if(requestCode.equals("0048") || requestCode.equals("0049") || requestCode.equals("0050") || requestCode.equals("0051")){
                    // For hint codes 0048–0051, click type "3" retries through loadData and "4"
                    // exits the app; any other click type does nothing.
                    if(clickType.equals("3")){//重试
                        loadData();
                    }else if(clickType.equals("4")){//退出
                        AppManager.getInstance().AppExit(SplashActivity.this);
                    }
                }else if(requestCode.equals("0049")){//点击完退出按钮
                    AppManager.getInstance().AppExit(SplashActivity.this);
                }
            }
        });
    }
}
