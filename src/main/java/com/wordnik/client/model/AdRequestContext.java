package com.wordnik.client.model;

/**
 * Context sent with an ad request; this client sets none, so it goes out empty or not at all.
 **/
public class AdRequestContext  {

  @Override
  public String toString()  {
    return "class AdRequestContext {\n}\n";
  }
}
