package com.ixrovex.tdv.rockoftalk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of interests (news topics, sports, locations, trending today).
 */
public class MyInterestSet {
    public String interest_category;
    public List<MyInterest> interestList = new ArrayList<MyInterest>();
}
