/*
 * Shows an ErrorMsg to the user either as a toast or as a SweetAlertDialog, after rewriting its
 * type and description from the data dictionary. Callers go through showToastUniteTip or
 * changeShowErrorMsg, which store the request in the static dParameter and then run changeErrorMsg
 * followed by showErrorMsg. The single static dialog and dParameter are shared by every call, so a
 * newer call replaces the older dialog, and the button and dismiss listeners read whichever
 * dParameter was stored last. Dialog showing and cancelling are posted through mHandler, which
 * setHandler must set before any call. Button clicks report back through errorCallBack on
 * BaseActivity or BaseFragmentActivity.
 */
package com.ixradex.stampstore.global.erinfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.BaseFragmentActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.fragment.ShoppingCartFragment;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.DisposeParameter;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.busi.BusinessDetailsActivity;
import com.ixradex.stampstore.ui.busi.BusinessListActivity;
import com.ixradex.stampstore.ui.complaint.ComplaintDetailsActivity;
import com.ixradex.stampstore.ui.complaint.ComplaintListActivity;
import com.ixradex.stampstore.ui.gxh.GxhCustomizationActivity;
import com.ixradex.stampstore.ui.order.OrderConfirmActivity;
import com.ixradex.stampstore.ui.order.OrderDetailsActivity;
import com.ixradex.stampstore.ui.order.query.OrderListSearchActivity;
import com.ixradex.stampstore.ui.user.SwapGoodsActivity;
import com.ixradex.stampstore.ui.user.SwapGoodsDetailsActivity;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.CustomToast;
import com.ixradex.stampstore.view.LoadingDialog;

import java.util.Map;

/**
 * 描述：错误信息处理工具
 * 02 以Toast方式提示
 * 03 成功样式的弹窗提示
 * 04 错误样式的弹窗提示
 * 05 带取消按钮的弹窗提示
 * 其余类型为警告样式的弹窗提示
 * 
 */
public class ErrorMsgChangeShow {

	/**
	 * The one dialog this class currently owns; building a new one cancels this one if it is
	 * showing, and onDismiss closes only when the dismissed dialog is still this one.
	 */
	public static SweetAlertDialog dialog = null;

	/**
	 * Both closeDialog and showErrorMsg call post on it without a null check, so setHandler must
	 * have run before either is reached.
	 */
	static Handler mHandler;

	/**
	 * Last request given to changeShowErrorMsg; the dialog listeners read this field when they
	 * fire, so a later call changes what an already open dialog's buttons report.
	 */
	static DisposeParameter dParameter;

	/** 设置用于在界面线程显示和关闭弹窗的Handler **/
	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 错误信息处理工具
	 * 
	 * @param headMsg
	 *            提示信息头部
	 */
	public static void showToastUniteTip(Context context, ErrorMsg mErrorMsg,
			String headMsg, String strFormName) {
		// Posts a cancel for any dialog still showing before the new message is processed.
		closeDialog();
		DisposeParameter dp = new DisposeParameter();
		dp.mErrorMsg = mErrorMsg;
		dp.mContext = context;
		dp.headMsg = headMsg;
		dp.strFormName = strFormName;
		changeShowErrorMsg(dp);
	}

	/**
	 * 错误信息处理工具，可配置按钮文字
	 * 
	 * @param headMsg
	 *            提示信息头部
	 * @param confirmText
	 *            确认按钮文字
	 * @param cancelText
	 *            取消按钮文字
	 */
	public static void showToastUniteTip(Context context, ErrorMsg mErrorMsg,
			String headMsg, String confirmText, String cancelText,
			String strFormName) {
		closeDialog();
		DisposeParameter dp = new DisposeParameter();
		dp.mErrorMsg = mErrorMsg;
		dp.mContext = context;
		dp.headMsg = headMsg;
		dp.strFormName = strFormName;
		dp.confirmText = confirmText;
		dp.cancelText = cancelText;
		changeShowErrorMsg(dp);
	}

	/**
	 * Only code and type are set; errorDesc keeps ErrorMsg's default, which changeErrorMsg then
	 * fills from the dictionary or from the studyCenterMessage string.
	 */
	public static ErrorMsg getErrorMsg(String errorCode, String errorType) {
		ErrorMsg errorMsg = new ErrorMsg();
		errorMsg.errorCode = errorCode;
		errorMsg.errorType = errorType;
		return errorMsg;
	}

	/**
	 * 方法描述：弹框显示错误提示总方法
	 * 
	 * @param dp
	 *            DisposeParameter的对象
	 */
	public static void changeShowErrorMsg(DisposeParameter dp) {
		// dParameter must be stored before the next two calls, because both take no arguments and
		// read it.
		LoadingDialog.hidePopupWindow(dp.mhHandler);
		dParameter = dp;

		// 修改错误码和错误描述
		changeErrorMsg();

		// 显示错误提示信息
		showErrorMsg();
	}

	/**
	 * Example: a code with no dictionary row gets type 01, which is none of 02 to 05, so
	 * showErrorMsg renders a warning dialog with only a confirm button unless strFormName is
	 * "0033".
	 */
	private static void changeErrorMsg() {
		Map<String, String> map = DataDictionaryUtil.queryPM_CODEERRORMSG(
				dParameter.mContext, dParameter.mErrorMsg.errorCode);
		if (map.isEmpty()) {
			dParameter.mErrorMsg.errorType = ErrorObject.ERRORCODE_01;
		} else {
			String errorDesc = map.get("ERRORDESC");
			String errorType = map.get("ERRORTYPE");
			// The dictionary type replaces the caller's type only when the row also has a
			// non-empty description; otherwise the caller's type is kept.
			if (!TextUtils.isEmpty(errorDesc)) {
				dParameter.mErrorMsg.errorDesc = errorDesc;
				dParameter.mErrorMsg.errorType = errorType;
			}
		}
		// An empty description becomes the studyCenterMessage string; a non-empty one is looked up
		// again in the description table and kept as it is when that lookup returns nothing.
		if (TextUtils.isEmpty(dParameter.mErrorMsg.errorDesc)) {
			dParameter.mErrorMsg.errorDesc = dParameter.mContext
					.getString(R.string.studyCenterMessage);
		} else {
			String errorDesc = DataDictionaryUtil.queryPM_DESCERRORMSG(
					dParameter.mContext, dParameter.mErrorMsg.errorDesc);
			if (!TextUtils.isEmpty(errorDesc)) {
				dParameter.mErrorMsg.errorDesc = errorDesc;
			}
		}
	}

	private static void showErrorMsg() {
		// headMsg is joined to the description with no separator.
		String errorDesc = dParameter.headMsg + dParameter.mErrorMsg.errorDesc;
		String errorType = dParameter.mErrorMsg.errorType;
		String strFormName = dParameter.strFormName;
		if (ErrorObject.ERRORCODE_02.equals(errorType)) {
			// 以Toast方式提示
			Activity activity = (Activity) dParameter.mContext;
			// For WARN_0072, the toast moves from a detail or confirm screen to the listed parent
			// screen if AppManager still holds it; from BusinessDetailsActivity it tries
			// BusinessListActivity, then MainActivity, and otherwise stays on the current screen.
			if (dParameter.mErrorMsg.errorCode.equals(ErrorTip.WARN_0072)) {
				if (activity instanceof BusinessDetailsActivity) {
					Activity activityTmp = AppManager.getInstance().getActivity(
							BusinessListActivity.class);
					if (null != activityTmp) {
						activity = activityTmp;
					}
					else {
						activityTmp = AppManager.getInstance().getActivity(MainActivity.class);
						if (null != activityTmp) {
							activity = activityTmp;
						}
					}
				}
				if (activity instanceof OrderConfirmActivity) {
					Activity activityTmp = AppManager.getInstance().getActivity(MainActivity.class);
					if (null != activityTmp) {
						activity = activityTmp;
					}
				}
				if (activity instanceof GxhCustomizationActivity) {
					Activity activityTmp = AppManager.getInstance().getActivity(BusinessListActivity.class);
					if (null != activityTmp) {
						activity = activityTmp;
					}
				}
				if (activity instanceof SwapGoodsDetailsActivity) {
					Activity activityTmp = AppManager.getInstance().getActivity(SwapGoodsActivity.class);
					if (null != activityTmp) {
						activity = activityTmp;
					}
				}
				
				if (activity instanceof ComplaintDetailsActivity) {
					Activity activityTmp = AppManager.getInstance().getActivity(ComplaintListActivity.class);
					if (null != activityTmp) {
						activity = activityTmp;
					}
				}
				
				if (activity instanceof OrderDetailsActivity) {
					Activity activityTmp = AppManager.getInstance().getActivity(OrderListSearchActivity.class);
					if (null != activityTmp) {
						activity = activityTmp;
					}
				}
				
				// Final toast text is strFormName + "交易" + headMsg + description, since errorDesc
				// already carries headMsg.
				errorDesc = dParameter.strFormName + "交易" + errorDesc;
			}
			
			LoadingDialog.hidePopupWindow(dParameter.mhHandler);
			CustomToast.showToast(activity, errorDesc);
			// Cancels any earlier dialog so a toast and an older dialog are not left on screen
			// together.
			closeDialog();
			
		} else {
			// 03 或 0033 交易为成功样式，04 为错误样式，其余为警告样式
			int type = SweetAlertDialog.WARNING_TYPE;
			// strFormName has equals called on it here, so it must be non-null for every
			// dialog-type message.
			if (errorType.equals(ErrorObject.ERRORCODE_03)
					|| strFormName.equals("0033")) {
				type = SweetAlertDialog.SUCCESS_TYPE;
			} else if (errorType.equals(ErrorObject.ERRORCODE_04)) {
				type = SweetAlertDialog.ERROR_TYPE;
			}
			Activity activity = (Activity) dParameter.mContext;
			// A D001 message on BusinessDetailsActivity is moved to BusinessListActivity, or
			// failing that MainActivity, except for forms JY0020 and JY0033, which stay on the
			// detail screen.
			if (dParameter.mErrorMsg.errorCode.equals("D001")
					&& activity instanceof BusinessDetailsActivity
					&& (!dParameter.strFormName.equals(TranNumber.JY0020))
							&& (!dParameter.strFormName.equals(TranNumber.JY0033))) {
				Activity activityTmp = AppManager.getInstance().getActivity(
						BusinessListActivity.class);
				if (null != activityTmp) {
					activity = activityTmp;
				}
				else {
					activityTmp = AppManager.getInstance().getActivity(MainActivity.class);
					if (null != activityTmp) {
						activity = activityTmp;
					}
				}
			}
			if (null != dialog && dialog.isShowing()) {
				dialog.cancel();
			}
			dialog = new SweetAlertDialog(activity, type)
					.setTitleText(
							activity.getString(R.string.studyCenterTipTitle))
					.setContentText(errorDesc);
			// Only type 05 gets a cancel button; clicking it passes getContentType(cancelText) to
			// errorCallBack.
			if (errorType.equals(ErrorObject.ERRORCODE_05)) {
				// 增加取消按钮
				dialog.showCancelButton(true);
				dialog.setCancelText(dParameter.cancelText);
				dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						String contentType = dParameter
								.getContentType(dParameter.cancelText);
						// The two instanceof checks run independently, so an activity matching
						// both types is called twice.
						if (dParameter.mContext instanceof BaseActivity) {
							BaseActivity activity = (BaseActivity) (dParameter.mContext);
							activity.errorCallBack(dParameter.strFormName,
									contentType);
						}
						if (dParameter.mContext instanceof BaseFragmentActivity) {
							BaseFragmentActivity activity = (BaseFragmentActivity) (dParameter.mContext);
							activity.errorCallBack(dParameter.strFormName,
									contentType);
						}
						closeDialog();
					}
				});
			}
	
			// Back and outside touches cannot close it, so it ends only through its buttons or
			// closeDialog.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setConfirmText(dParameter.confirmText);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// While ShoppingCartFragment.isDeling is set, dismissing leaves the loading
					// popup and the dialog state alone. A dialog already replaced by a newer one
					// leaves the newer one open.
					if (!ShoppingCartFragment.isDeling) {
						if (dialog == ErrorMsgChangeShow.dialog) {
							closeDialog();
						}
						
						LoadingDialog.hidePopupWindow(dParameter.mhHandler);
						
					}
				}
			});
			
			// Hides the loading popup once the dialog actually appears, unless
			// ShoppingCartFragment.isDeling is set.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					if (!ShoppingCartFragment.isDeling) {
						LoadingDialog.hidePopupWindow(dParameter.mhHandler);
					}
				}
			});
			
			dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					String contentType = dParameter
							.getContentType(dParameter.confirmText);
					if (dParameter.mContext instanceof BaseActivity) {
						BaseActivity activity = (BaseActivity) (dParameter.mContext);
						activity.errorCallBack(dParameter.strFormName,
								contentType);
					}
					if (dParameter.mContext instanceof BaseFragmentActivity) {
						BaseFragmentActivity activity = (BaseFragmentActivity) (dParameter.mContext);
						activity.errorCallBack(dParameter.strFormName,
								contentType);
					}
					closeDialog();
				}
			});
			// Showing is posted, and by the time it runs dialog may already be a newer one; for
			// JY0027 on MainActivity or BusinessDetailsActivity the dialog is built but never
			// shown, and any exception from show is printed and dropped.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (null != dParameter && null != dialog) {
							Activity activity = (Activity) dParameter.mContext;
							if ((activity instanceof MainActivity || activity instanceof BusinessDetailsActivity)&& dParameter.strFormName.equals(TranNumber.JY0027)) {
								// 这些界面上的该交易不弹窗
							} else {
								dialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The cancel runs later on mHandler's queue, after posts already queued; cancelling fires
	 * onDismiss, which may call closeDialog again, but that second post finds the dialog no longer
	 * showing and does nothing.
	 */
	public static void closeDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});

	}
}
