/*
 * Groups listener interfaces that callers implement to receive the outcome of dialogs, messages,
 * multi-step progress, synchronisation and end-step waits. ProgressListener and
 * WaitEndStepListener both extend HttpErrorListener, so their implementers also receive HTTP
 * status codes. ExtendedProgressListener adds per-step progress on top of ProgressListener.
 */
package unnamed;

public interface Callbacks {

	interface ResultListener {
		void onAccept();

		void onReject();

		void onCancel();
	}
	
	interface MessageListener {
		void onMessage(String message);
		void onError();
	}
	
	interface ExtendedProgressListener extends ProgressListener{
		void onProgressStep(int currentStep);
	}
	
	/**
	 * Implementers must also provide onHttpError, inherited from HttpErrorListener, next to
	 * onStepError.
	 */
	interface ProgressListener extends HttpErrorListener {

		void onStart();

		void onStepError(int errorCode);

		void onFinish();

	}
	
	interface SyncListener {

		void onSynced();

		void onSyncFailed();

		void onReportCancelled();
	}

	interface HttpErrorListener {

		void onHttpError(int statusCode);
	}

	interface WaitEndStepListener extends HttpErrorListener {

		void waitEndStepCancel();

		void waitEndStepTimeOut();

		void waitEndStepError();

		void waitEndStepSuccess();
	}
	
	interface CompletionListener {
		void onComplete();
	}
	
	interface ActionListener {
		
		void onOk();
		
		void onDismiss();
	}
}
