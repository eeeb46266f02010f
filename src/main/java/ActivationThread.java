/**
 * 联网激活线程，完成后显示激活结果。
 */
public final class ActivationThread extends Thread
{
	/**
	 * The screen whose state this thread reads and writes through ActivationScreen's static
	 * accessors.
	 */
	private ActivationScreen screen;

	public ActivationThread(ActivationScreen screen)
	{
		this.screen = screen;
	}

	public void run()
	{
		// Busy is raised before the request and lowered only after the five-second wait, so it
		// covers the whole attempt.
		ActivationScreen.setBusy(screen, true);
		ActivationScreen.setCurrentText(screen, "请稍等游戏激活中...");
		ActivationScreen.setOnline(screen, ActivationScreen.requestActivation(screen));
		try
		{
			Thread.sleep(5000L);
		}
		catch (Exception e)
		{
		}
		// An earlier activation also counts as online, so retry is allowed only when neither
		// holds.
		ActivationScreen.setOnline(screen, ActivationScreen.isOnline(screen)
				|| ActivationScreen.isAlreadyActivated(screen));
		ActivationScreen.setBusy(screen, false);
		ActivationScreen.setRetryAllowed(screen, !ActivationScreen.isOnline(screen));
		System.out.println("activation status=" + ActivationScreen.getStatusCode(screen));
		// Both success branches set purchased and store the record, but with the texts in a
		// different order; failure only sets the fail text and leaves purchased as it was.
		if (ActivationScreen.isAlreadyActivated(screen))
		{
			ActivationScreen.setCurrentText(screen, ActivationScreen.getHadBuyText(screen));
			screen.purchased = true;
			ActivationScreen.storeRecord(screen);
		}
		else if (ActivationScreen.isOnline(screen))
		{
			screen.purchased = true;
			ActivationScreen.storeRecord(screen);
			ActivationScreen.setCurrentText(screen, ActivationScreen.getBuyOkText(screen));
		}
		else
		{
			ActivationScreen.setCurrentText(screen, ActivationScreen.getBuyFailText(screen));
		}
		// Runs last, after the result text and purchased flag are in place.
		ActivationScreen.clearConfirmPending(screen, false);
	}
}
