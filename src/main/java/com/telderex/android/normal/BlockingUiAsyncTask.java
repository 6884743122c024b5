/*
 * Wraps AsyncTask so a loading dialog blocks the UI while work runs, then routes the outcome to a
 * listener. execute() runs prepare() and shows the dialog. The subclass's doInBackground builds a
 * TaskResult. onPostExecute, or onCancelled, hides the dialog and calls onSuccess or onFailed
 * based on isSuccess().
 */
package com.telderex.android.normal;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask 进行网络数据操作，一般带有blockUi的概念，所以提供本类， 完成对Ui的阻塞
 * 
 * @param <Params>
 * @param <Result>
 */
public abstract class BlockingUiAsyncTask<Params, Result> extends
		AsyncTask<Params, Void, BlockingUiAsyncTask.TaskResult<Result>> {

	/**
	 * Public so subclasses can use it in doInBackground and helper methods such as URL builders.
	 */
	public Context context = null;
	private Dialog dialog;

	private OnTaskCompleteListener<Result> listener = null;

	/**
	 * 成功后只需返回code为1001即可
	 */
	public final static String successCode = "1001";

	/**
	 * Read by both blockUi and unblockUi, so it must be set before execute(). Setting it to false
	 * while a dialog is showing leaves that dialog undismissed.
	 */
	private boolean showProgressDialog = true;

	public BlockingUiAsyncTask(Context context,
			OnTaskCompleteListener<Result> listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 任务完成时的回调方法，包含成功，失败回调
	 * 
	 * @param <Result>
	 */
	public static abstract class OnTaskCompleteListener<Result> {
		public abstract void onSuccess(TaskResult<Result> result);

		public abstract void onFailed(TaskResult<Result> result);
	}

	/**
	 * 直接调用BlockingUiAsyncTask.execute()之后，首先调用
	 */
	@Override
	protected void onPreExecute() {
		// prepare() runs on the UI thread before the dialog appears.
		prepare();
		blockUi(context);
	}

	/**
	 * 开始执行前进行准备
	 */
	protected void prepare() {
	};

	/**
	 * 执行完doInBackground()方法后，会调用本方法,在完成后的回调
	 */
	@Override
	protected void onPostExecute(BlockingUiAsyncTask.TaskResult<Result> result) {
		unblockUi(context);
		// result must be non-null here, unlike onCancelled, which checks for null first.
		if (result.isSuccess()) {
			if (listener != null) {
				listener.onSuccess(result);
			}
		} else {
			if (listener != null) {
				listener.onFailed(result);
			}
		}

	}

	@Override
	protected void onCancelled(final BlockingUiAsyncTask.TaskResult<Result> result) {
		// Uses the same routing as onPostExecute, so a cancelled task that has a result still
		// reports through onSuccess or onFailed based on it.
		unblockUi(context);
		if (result == null) {
			return;
		}
		if (result.isSuccess()) {
			if (listener != null) {
				listener.onSuccess(result);
			}
		} else {
			if (listener != null) {
				listener.onFailed(result);
			}
		}
	}

	/**
	 * Each call builds a new dialog and replaces the field's earlier reference.
	 */
	protected void blockUi(Context context) {
		if (showProgressDialog) {
			dialog = NormalUtil.getLoadingDialog(context);
			dialog.show();
		}
	}

	protected void unblockUi(Context context) {
		if (showProgressDialog) {
			if (dialog != null && dialog.isShowing()) {
				// The dialog is dismissed only when the context is a NormalActivity that is not
				// finishing; for any other context it stays on screen. Exceptions from dismiss()
				// are ignored.
				if (context instanceof NormalActivity
						&& !((NormalActivity) context).isFinishing()) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}

	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	/**
	 * 存放AsyncTask完成后的一些状态信息，返回给调用者
	 * 
	 * @param <Result>
	 */
	public static class TaskResult<Result> {
		/**
		 * Defaults to failed with an empty message, so a subclass that never calls
		 * setSuccess(true) reports through onFailed.
		 */
		private boolean isSuccess = false;
		private Result result = null;
		private String message = "";

		public boolean isSuccess() {
			return isSuccess;
		}

		public void setSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}

		public Result getResult() {
			return result;
		}

		public void setResult(Result result) {
			this.result = result;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
