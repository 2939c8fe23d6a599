package vallelin.sdk.model;

import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.NetworkUtil;

public class AdAction 
{

	/**
	 * The handler for any audio assets associated with the action.
	 */
	public AudioAsset handler;

	/**
	 * The target to launch with the action.
	 */
	public String target;

	/**
	 * The type of action as defined by the system.
	 */
	public ActionType type;

	/**
	 * The text describing the ad that is displayed when the user sees the image.
	 */
	public String text;
	
	/**
	 * The label used to refer to the call to action.
	 */
	public String label;
	
	public String source;
	
	public String extra;
	
	/**
	 * Tag used for the debug log written in the constructor.
	 */
	private String logTag = AdAction.class.getName();

	/**
	 * Creates a new ad action with the specified action type.  
	 * @param actionType The type of action as defined by the action type.
	 */
	public AdAction(final ActionType actionType)
	{
	    if (actionType != null)
	    {
	        AppLog.debug(logTag, " type: " + actionType.toString());
	    }
	    
	    // The type is always copied, so later changes to the shared ActionType constants do not
	    // reach this action.
	    type = new ActionType(actionType);
	}

	/**
	 * Checks whether the action contains a launchable target.
	 */
	public final boolean hasTarget()
	{

		// A null target is rejected before the URL check runs.
		return (target != null) && NetworkUtil.isValidUrl(target);
	}

	/**
	 * Checks whether the action is of the specified type.
	 * 
	 * @param actionType The ActionType to check against.
	 * 
	 * @return true if the action is of the specified type, otherwise false.
	 */
	public final boolean isOfType(final ActionType actionType)
	{
	    boolean typesIsEqual = false;
	    
	    if (type == null || actionType == null)
	    {
	        typesIsEqual = false;	        
	    }
	    else
	    {
	        // Compares names ignoring case, not the full equals, so keyword and phrase differences
	        // are ignored. A null on either side gives false.
	        typesIsEqual = (type.name.equalsIgnoreCase(actionType.name));
	    }

		return typesIsEqual;
	}

}
