package vallelin.sdk.model;

import java.util.List;

/**
 * The ActionType class defines the types of advertisement actions and their associated information.
 */
public final class ActionType
{

    /**
     * These shared instances have public fields that any holder can change. AdAction copies a type
     * rather than keeping the shared one.
     */
    public static ActionType BUY = new ActionType("BUY", "buy", "buy it");

    public static ActionType CALL = new ActionType("CALL", "call", "call now");

    public static ActionType DOWNLOAD = new ActionType("DOWNLOAD", "download", "download app");

    public static ActionType EMAIL = new ActionType("EMAIL", "email", "send email");

    public static ActionType GOTO = new ActionType("GOTO", "go", "go to");

    public static ActionType MORE = new ActionType("MORE", "more", "tell me more");

    /**
     * PROMPT, FAIL and INTERCEPT carry a null keyword and phrase, so code reading those fields
     * must allow for null.
     */
    public static ActionType PROMPT = new ActionType("PROMPT", null, null);

    public static ActionType CUSTOM = new ActionType("CUSTOM", "keyword", "custom phrase");

    public static ActionType FAIL = new ActionType("FAIL", null, null);

    public static ActionType INTERCEPT = new ActionType("INTERCEPT", null, null);

    /**
     * fromName searches only this array, so a new type must be added here to be found. Names are
     * unique, so the order here does not affect lookups.
     */
    public static ActionType[] VALUES = new ActionType[] {
            BUY,
            CALL,
            EMAIL,
            GOTO,
            DOWNLOAD,
            MORE,
            PROMPT,
            CUSTOM,
            FAIL,
            INTERCEPT,
    };
    /**
     * The name is the identifier for accessing the
     * type; lookups by name ignore case.
     */
    public String name = null;

    /**
     * The keyword is the custom grammar keyword used
     * for recognizing voice actions
     */
    public String keyword = null;

    /**
     * The custom phrase that is added to custom grammars
     * to speak the keyword and is used to create
     * voice action for the grammar
     */
    public String phrase = null;

    /**
     * The three-argument constructor leaves this null. The copy constructor shares the same list
     * instead of copying it.
     */
    public List<String> utterances;

    /**
     * Creates a new action type with the defined information
     *
     * @param actionName The name of the action.
     * @param actionKeyword The keyword used for creating the custom grammar.
     * @param actionPhrase The phrase used for creating the custom grammar.
     */
    public ActionType(final String actionName, final String actionKeyword, final String actionPhrase)
    {
        name = actionName;
        keyword = actionKeyword;
        phrase = actionPhrase;
    }

    /**
     * Copy constructor.
     *
     * @param typeToCopy The type to be copied.
     */
    public ActionType(final ActionType typeToCopy)
    {
        name = typeToCopy.name;
        keyword = typeToCopy.keyword;
        phrase = typeToCopy.phrase;
        // Only the reference is copied, so changes to the list show in both instances.
        utterances = typeToCopy.utterances;
    }

    /**
     * Retrieves the ActionType corresponding to the specified action name.
     *
     * @param actionName The name of the ActionType to be retrieved.
     *
     * @return The ActionType that corresponds to the name, or null if none does.
     */
    public static ActionType fromName(final String actionName)
    {

        ActionType type = null;

        // Returns the first name match ignoring case. A null or unknown name matches nothing,
        // because equalsIgnoreCase(null) is false, so the result is null.
        for (ActionType t : VALUES)
        {
            if (t.name.equalsIgnoreCase(actionName))
            {
                type = t;
                break;
            }
        }

        return type;

    }

    /**
     * Checks the equality of the ActionType object with another object.
     *
     * @param another The object to check equality against.
     */
    @Override
    public final boolean equals(final Object another)
    {
        // The same instance is equal without comparing fields. Utterances take no part in
        // equality.
        boolean result = true;

        if (this != another)
        {
            if (!(another instanceof ActionType))
            {
                result = false;
            }
            else
            {

                final ActionType anotherType = (ActionType) another;

                if (!same(name, anotherType.name) || !same(keyword, anotherType.keyword) || !same(phrase, anotherType.phrase))
                {
                    result = false;
                }

            }
        }

        return result;

    }

    private static boolean same(final String a, final String b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Generates a hash code for the ActionType object.
     */
    @Override
    public final int hashCode()
    {

        // 17 and 31 are the usual seed and multiplier; each field folds in as result * 31 + hash.
        int result = 17;
        final int seed = 31;

        result = (seed * result) + ((name == null) ? 0 : name.hashCode());
        result = (seed * result) + ((phrase == null) ? 0 : phrase.hashCode());
        result = (seed * result) + ((keyword == null) ? 0 : keyword.hashCode());

        return result;
    }

    @Override
    public final String toString()
    {

        // The output spans several lines, one per field.
        return "ActionType: " + "\n" + "name = " + name + "\n" + "keyword = " + keyword + "\n" + "phrase = " + phrase;

    }

}
