/*
 * Runs a numbered server transaction on a background thread and routes the result back to the
 * screen that asked for it. callMsgReturn takes the caller's handler, blocks overlapping calls
 * through isFun and taskThread, and shows a loading dialog. On a worker thread it calls
 * jyTranCall, which builds the request, sends it with ServiceInvoker and, for "0000", unpacks the
 * JSON reply through recvMsgAnalyse. Failures and bodies holding null are packed into a
 * DisposeParameter and posted to mHandler for display, while successes go to the activity's
 * successCallBack. The static fields are shared by every call, and closeTaskThread resets them
 * after each run.
 */
package com.ixradex.stampstore.request.busi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chinapost.publiclibrary.ErrorMsg;
import com.chinapost.publiclibrary.MsgReturn;
import com.chinapost.publiclibrary.ServiceInvoker;
import com.chinapost.publiclibrary.WGErrorCode;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.BaseFragmentActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.fragment.ShoppingCartFragment;
import com.ixradex.stampstore.global.base.SysBaseInfo;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.global.user.CstmMsg;
import com.ixradex.stampstore.request.TranMsgHanlde;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.busi.BusinessDetailsActivity;
import com.ixradex.stampstore.ui.complaint.ComplaintDetailsActivity;
import com.ixradex.stampstore.ui.gxh.GxhCustomizationActivity;
import com.ixradex.stampstore.ui.order.OrderConfirmActivity;
import com.ixradex.stampstore.ui.order.OrderDetailsActivity;
import com.ixradex.stampstore.ui.user.SwapGoodsApplyforActivity;
import com.ixradex.stampstore.ui.user.SwapGoodsDetailsActivity;
import com.ixradex.stampstore.ui.user.SwapGoodsRecordActivity;
import com.ixradex.stampstore.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 交易中间层
 */
public class TranStampCall {
    
	/**
	 * Names the JSON field inside returnData. The MsgReturn map stores the body under the literal
	 * key "KEY_RETURNBODY", not under this constant's value.
	 */
	static final String KEY_RETURNBODY = "returnBody";
    /**
     * Replaced on each jyTranCall by a new ServiceInvoker bound to the topmost activity.
     */
    private static ServiceInvoker mServiceInvoker;

    /**
     * Form name of the latest call. It is overwritten even by calls that the guards then turn
     * away, and closeTaskThread reads it.
     */
    private static String mStrFormName;
    /**
     * Set false while a worker runs and back to true by closeTaskThread. Calls that do not keep
     * the dialog shown return at once while it is false.
     */
    public static boolean isFun = true;
    public static boolean isKeepShow = false;
    

    /**
     * what 0 closes the current error dialog; any other value shows the error carried by the
     * DisposeParameter in msg.obj.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ErrorMsgChangeShow.closeDialog();
            } else {
                ErrorMsgChangeShow.changeShowErrorMsg((DisposeParameter) msg.obj);
            }
        }
    };

    /**
     * 对外接口，封装了一个线程方法
     * @param rp 组装报文参数
     * @param keepShow 是否一直显示加载框
     */
    public static void callMsgReturn(final RequestParameter rp,boolean keepShow) {
    	// rp.mHandler is what later calls pass to LoadingDialog.hidePopupWindow and store in the
    	// DisposeParameter. If the context is neither base activity, it stays as the caller set
    	// it.
    	if (rp.mContext instanceof BaseActivity) {
			BaseActivity activity= (BaseActivity) rp.mContext;
			rp.mHandler =activity.mHandler;
		}
    	if (rp.mContext instanceof BaseFragmentActivity) {
    		BaseFragmentActivity activity= (BaseFragmentActivity) rp.mContext;
    		rp.mHandler =activity.mHandler;
    	}
        mStrFormName = rp.strFormName;
        isKeepShow = keepShow;
        // With keepShow true both guards are skipped, so a new worker can start while another runs
        // and replace taskThread.
        if (isKeepShow == false) {
            if (!isFun) {
                return;
            }
            if (isRunning()) {
                return;
            }
            // A lingering error dialog is closed through message 0 before the new loading dialog
            // appears.
            if (ErrorMsgChangeShow.dialog != null) {
                if (ErrorMsgChangeShow.dialog.isShowing()) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
        //显示加载dialog提示
        LoadingDialog.showPopupWindow(rp.mContext.getString(R.string.dialog_loading_name), rp.mContext);
        //将接口请求和返回代码 放入到线程中，避免接口请求阻塞主线程（UI线程）
        taskThread = new Thread() {
            @Override
            public void run() {
                // Gives the worker its own Looper. It is quit and drained at the end of the try
                // block.
                Looper.prepare();
            try {
                StampApplication.isRunning = true;
                isFun = false;
                SysBaseInfo sysBaseInfo = StampApplication.appSysBaseInfo;
                CstmMsg cstmMsg = StampApplication.appCstmMsg;
                //jyTranCall 真正的请求接口交易，具体实现在下
                MsgReturn msgReturn = jyTranCall(sysBaseInfo, cstmMsg, rp.strFormName, rp.mapBody);
                String errorCode = msgReturn.errorMsg.errorCode;
                ErrorMsg errorMsg = msgReturn.errorMsg;
                // Any code other than "0000" takes the failure path, and the loading dialog is
                // hidden first.
                if (!errorCode.equals("0000")) {
                	LoadingDialog.hidePopupWindow(rp.mHandler);
					//交易失败更新标志位
	    			if (mStrFormName.equals(TranNumber.JY0026) || mStrFormName.equals(TranNumber.JY0027) || mStrFormName.equals(TranNumber.JY0032)) {
						BusinessDetailsActivity.isSuceess0032= false;
					}
                    // WG2008 starts the version check on MainActivity and ends the run without
                    // showing an error.
                    if(msgReturn.errorMsg.errorCode.equalsIgnoreCase(WGErrorCode.WG2008)){
                    	MainActivity.mainActivity.checkAppVersion();//更新
                    	closeTaskThread();
                    	LoadingDialog.hidePopupWindow(rp.mHandler);
                    	return;
                    }
                    // This is a contains test, so any code holding "2001" sends the reboot
                    // broadcast.
                    if (msgReturn.errorMsg.errorCode.contains("2001")) {//登陆2001错误，重启APP
						Intent intent = new Intent("com.ixradex.stampstore.action.REBOOT");//重启
				        rp.mContext.sendBroadcast(intent);
                        closeTaskThread();
                        LoadingDialog.hidePopupWindow(rp.mHandler);
                    	return;
					}
                    // D004 is also the code recvMsgAnalyse sets when the reply cannot be parsed,
                    // so a malformed reply restarts the app too.
                    if (msgReturn.errorMsg.errorCode.contains("D004")) {
						Intent intent = new Intent();
				        intent.setAction("RESTART_APP_ACTION");
				        rp.mContext.sendBroadcast(intent);
						closeTaskThread();
                        LoadingDialog.hidePopupWindow(rp.mHandler);
						return;
					}
                    // Expects rp.mContext to be an Activity; any other context throws
                    // ClassCastException, which the catch below absorbs.
                    Activity activity= (Activity) rp.mContext;
                    if (activity instanceof MainActivity) {
                    	//查询购物车失败后，再查询购物车
                    	if (msgReturn.errorMsg.errorCode.equals("D001") && mStrFormName.equals(TranNumber.JY0032)) {
                    		  MainActivity.mainActivity.isQueryShoppingCart = false;
                    		  MainActivity.mainActivity.reShoppingCartInit();
						}
					}
                    //在当前的activity中出现错误时，关闭当前页面
                    
                    if (activity instanceof BusinessDetailsActivity || 
                    		activity instanceof OrderConfirmActivity || 
                    		activity instanceof SwapGoodsDetailsActivity || 
                    		activity instanceof SwapGoodsRecordActivity || 
                    		activity instanceof SwapGoodsApplyforActivity || 
                    		activity instanceof OrderDetailsActivity ||
                    		activity instanceof ComplaintDetailsActivity) {
                        // A detail page is closed on error unless its form name or the returned
                        // code is in these exempt lists. A form name not listed, with code "1001",
                        // closes the page; the same code on JY0027 leaves it open.
                        if(!rp.strFormName.equals(TranNumber.JY0027) && !rp.strFormName.equals(TranNumber.JY0038) 
                        		&& !rp.strFormName.equals(TranNumber.JY0050) && !rp.strFormName.equals(TranNumber.JY0051) && !rp.strFormName.equals(TranNumber.JY0007) && !rp.strFormName.equals(TranNumber.JY0005) && !rp.strFormName.equals(TranNumber.JY0039)&& !rp.strFormName.equals(TranNumber.JY0055)
                        		&& !msgReturn.errorMsg.errorCode.equals("9999")	&& !msgReturn.errorMsg.errorCode.equals(TranNumber.JY0055)	&& !msgReturn.errorMsg.errorCode.equals(TranNumber.JY0042)		&& !msgReturn.errorMsg.errorCode.equals(TranNumber.JY0059)){
                        	AppManager.getInstance().killActivity((Activity) rp.mContext);
                        }
                    }
                    //发送消息到Handler
                    DisposeParameter dp = new DisposeParameter();
                    dp.mErrorMsg = msgReturn.errorMsg;
                    // Read after any killActivity above, so the error dialog attaches to whatever
                    // screen is now on top.
                    dp.mContext = AppManager.getInstance().getLastElementActivity();//取最上层的activity
                    dp.strFormName = rp.strFormName;
                    dp.headMsg = rp.heapMsg;
                    dp.mhHandler = rp.mHandler;
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = dp;
                    // The error is shown by ErrorMsgChangeShow on mHandler's thread, not on this
                    // worker.
                    mHandler.sendMessage(msg);

                } else {
                	//接口如果返回的是“null”，则提示用户当前接口数据异常
                	String returnBody = msgReturn.map.get("KEY_RETURNBODY").toString();//接口返回的报文内容
                	Activity activity= (Activity) rp.mContext;
                    // Any body holding a null value is turned into error "0072", even though the
                    // server reported "0000"; the word inside a text (a name, say) is not a null
                    // value. OrderDetailsActivity is exempt and goes on to its success callback.
                    if (returnBody.matches("(?s).*[:\\[,]\\s*null\\s*[,\\]}].*") && !(activity instanceof OrderDetailsActivity)) {
                    	 // For example, {"list":[null]} matches through '[' and ']', so its
                    	 // success is reported as error 0072.
                    	 msgReturn.errorMsg.errorCode="0072";
                    	 if (activity instanceof BusinessDetailsActivity || 
                             		activity instanceof OrderConfirmActivity || 
                             		activity instanceof SwapGoodsDetailsActivity || 
                             		activity instanceof SwapGoodsRecordActivity || 
                             		activity instanceof SwapGoodsApplyforActivity || 
                             		activity instanceof OrderDetailsActivity ||
                             		activity instanceof GxhCustomizationActivity ||
                             		activity instanceof ComplaintDetailsActivity) {
                              // In this path only JY0027 keeps the page open.
                              if(!rp.strFormName.equals(TranNumber.JY0027) && !msgReturn.errorMsg.errorCode.equals("9999")){
                              	AppManager.getInstance().killActivity((Activity) rp.mContext);
                              }
                          }
                    	//显示错误信息
                         DisposeParameter dp = new DisposeParameter();
                         dp.mErrorMsg = msgReturn.errorMsg;
                         dp.mContext = AppManager.getInstance().getLastElementActivity();//取最上层的activity
                         dp.strFormName = rp.strFormName;
                         dp.headMsg = rp.heapMsg;
                         dp.mhHandler = rp.mHandler;
                         // Posted through mHandler as above: a dialog built on this worker thread
                         // could not be closed once its looper has quit.
                         mHandler.obtainMessage(1, dp).sendToTarget();
				
					}else{
					//当传输的mContext时baseActivity的时候		
						if (rp.mContext instanceof BaseActivity) {
							BaseActivity activit= (BaseActivity) rp.mContext;
							activit.successCallBack(rp.strFormName, msgReturn.map.get("KEY_RETURNBODY").toString());
						}
						if (rp.mContext instanceof BaseFragmentActivity) {
							BaseFragmentActivity activit= (BaseFragmentActivity) rp.mContext;
							activit.successCallBack(rp.strFormName, msgReturn.map.get("KEY_RETURNBODY").toString());
						}
					}
                }
                //如果不是一直显示dialog则关闭加载框（部分交易除外）
                if (!keepShow) {
					if (!rp.strFormName.equals(TranNumber.JY0049) && !rp.strFormName.equals(TranNumber.JY0052) && !rp.strFormName.equals(TranNumber.JY0026) && !rp.strFormName.equals(TranNumber.JY0027) && !rp.strFormName.equals(TranNumber.JY0035) && !rp.strFormName.equals(TranNumber.JY0032)) {
						LoadingDialog.hidePopupWindow(rp.mHandler);
					}
                    StampApplication.isRunning = false;
                }
                // Clears taskThread and sets isFun back to true, so the next call can pass the
                // guards.
                closeTaskThread();
    
                // The looper is quit first, so Looper.loop() runs what is already queued and
                // returns; the thread then ends and the finally block runs.
                Looper.myLooper().quitSafely();
                Looper.loop();

            } catch (Exception e) {
                e.printStackTrace();
                StampApplication.isRunning = false;
                ShoppingCartFragment.isDeling = false;
                LoadingDialog.hidePopupWindow(rp.mHandler);
                closeTaskThread();
            }finally{
            	
            	 // Runs on every path, the early returns included, so isRunning and isDeling
            	 // always end false.
            	 StampApplication.isRunning = false;
                 ShoppingCartFragment.isDeling = false;
            }
            
            }
        };
        // callMsgReturn returns straight away; results arrive only through the handler and the
        // callbacks.
        taskThread.start();
    }

	/**
	 * 具体实现：调用交易接口
	 * jyTranCall:调用交易接口进行服务端申请 
	 * @param sysBaseInfo
	 * @param cstmMsg
	 * @param strFormName
	 * @param body
	 * @return MsgReturn 
	 */
	@SuppressWarnings("rawtypes")
	public static MsgReturn jyTranCall(SysBaseInfo sysBaseInfo, CstmMsg cstmMsg, String strFormName,LinkedHashMap body) {
		// The invoker is built against the topmost activity, not the rp.mContext the caller
		// passed.
		Activity mContext = AppManager.getInstance().getLastElementActivity();
		mServiceInvoker = new ServiceInvoker(mContext, null);
		
		    	//服务端请求组装报文
				String sendMsgComp = TranMsgHanlde.sendMsgComp(strFormName,cstmMsg.cstmNo,sysBaseInfo,body);
				MsgReturn msgReturn= mServiceInvoker.callWebService(sendMsgComp, strFormName);
				String errorCode = msgReturn.errorMsg.errorCode;
				ErrorMsg errorMsg = msgReturn.errorMsg;
	            // Only a transport-level "0000" leads to parsing the raw JSON held under KEY_CALL;
	            // any other result from the invoker is returned unchanged.
	            if(errorCode.equalsIgnoreCase("0000")){
					//处理报文服务端返回的数据
	                String jsonStr = msgReturn.map.get("KEY_CALL").toString();
	                msgReturn = recvMsgAnalyse(jsonStr);
	            }
		
		return msgReturn;
	}
	/**
	 * JSON field names read by recvMsgAnalyse: success, data, returnData, returnHead, respCode and
	 * respDesc.
	 */
	static final String KEY_SUCCESS = "success";		//返回状态
	static final String KEY_DATA = "data";		// 返回数据
	static final String KEY_RESPHEAD ="returnHead";
	
	static final String KEY_RESPDESC = "respDesc";

	static final String KEY_RESPCODE = "respCode";
	static final String KEY_RETURNRESULT="returnData";	
	
	/**
	 * Date.setTime reads the value as milliseconds since the epoch and formats it in the device's
	 * default time zone. "0" gives 1970-01-01 00:00:00 only where that zone is UTC; null gives a
	 * single space and non-numeric text gives "".
	 */
	public static String getDateFromSeconds(String strSec) {
		
		String ret=null;
		
		if(strSec==null){
			ret=" ";
		}else{
			Date dt =new Date();
			try{
				dt.setTime(Long.parseLong(strSec));
			}catch(NumberFormatException nfe){
				nfe.printStackTrace();				
				return "";
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ret=sdf.format(dt);					
		}		
		return ret;
	}


    /**
     * Expects {"success":true,"data":...}, where data's text holds returnData with returnHead
     * (respCode, respDesc) and returnBody. If success is false or returnData is absent, errorCode
     * is left as new ErrorMsg() sets it. Any exception yields D004.
     */
    private static MsgReturn recvMsgAnalyse(String ret) {
        MsgReturn msgReturn = new MsgReturn();
        msgReturn.errorMsg = new ErrorMsg();
        msgReturn.map = new HashMap<>();
        try {
        	JSONObject jsonObj = new JSONObject(ret);

        	boolean inbox_success=jsonObj.optBoolean(KEY_SUCCESS);
        	// getString throws when "data" is missing, and that turns into D004 in the catch.
        	String inbox_data=jsonObj.getString(KEY_DATA);
        
        	
        	JSONObject dataArray = null;
        	JSONObject httpHeadObj =  null;
        	JSONObject returnDataObj =  null;
        	
        	if(inbox_success){
        		dataArray= new JSONObject(inbox_data);
        		if(dataArray!=null){
        			returnDataObj = dataArray.optJSONObject(KEY_RETURNRESULT);
        		}
        		
        		if(returnDataObj!=null){     			
                	httpHeadObj=   returnDataObj.optJSONObject(KEY_RESPHEAD);
        		}

        	}
            String inbox_returnBody = null;     	
        	if(returnDataObj!=null){      		
        		// optString returns "" for a missing body and the JSON text for an object body.
        		inbox_returnBody = returnDataObj.optString(KEY_RETURNBODY);
        	  
        		String inbox_respCode = httpHeadObj.optString(KEY_RESPCODE);//返回码 
            	String  inbox_respDesc = httpHeadObj.optString(KEY_RESPDESC);//返回消息               	
            	               	        	
	            msgReturn.errorMsg.errorCode = inbox_respCode;
	            msgReturn.errorMsg.errorDesc = inbox_respDesc;
	            // The body is stored only on "0000", which the success branch of callMsgReturn
	            // relies on.
	            if(inbox_respCode.equals("0000")){
	            	msgReturn.map.put("KEY_RETURNBODY", inbox_returnBody);
	            }
        	}

        } catch (Exception e) {
            e.printStackTrace();
            msgReturn.errorMsg.errorCode = "D004";
            msgReturn.errorMsg.errorDesc = "交易失败.";
        }
        return msgReturn;
    }

    public static Thread taskThread = null;

    /**
     * The call counts as busy from thread creation until closeTaskThread clears the reference.
     */
    public static boolean isRunning() {
        return taskThread != null;
    }

    /**
     * Can run more than once per call, as on the error paths with an early return. For JY0032 it
     * also clears MainActivity's cart-query flag.
     */
    public static void closeTaskThread() {
    	isFun = true;
        taskThread = null;
        if (mStrFormName == TranNumber.JY0032) {
			MainActivity.mainActivity.isQueryShoppingCart = false;
		}
    }
}
