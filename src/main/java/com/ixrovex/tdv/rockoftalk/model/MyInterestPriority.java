package com.ixrovex.tdv.rockoftalk.model;

/**
 * How strongly the user follows a topic; stored by name in my_interest.interest_priority.
 */
public enum MyInterestPriority {
    LARGE,
    MEDIUM,
    LOW,
    NONE
}
