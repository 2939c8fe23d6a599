package com.wordnik.client.model;

/**
 * Reply of the terminate call. It carries nothing this client reads.
 **/
public class TerminateReply  {

  @Override
  public String toString()  {
    return "class TerminateReply {\n}\n";
  }
}
