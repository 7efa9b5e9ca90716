// Stand-in for the game-center billing SDK's payment request (the SDK is not served by any registry).
package com.nearme.game.sdk.common.model.biz;

/**
 * One payment request: order number, attached text and amount (in cents), with the product's
 * name and description and the URL the server reports to.
 */
public class PayInfo
{
  private final String order;
  private final String attach;
  private final int amount;
  private String productName;
  private String productDesc;
  private String callbackUrl;

  public PayInfo(String order, String attach, int amount)
  {
    this.order = order;
    this.attach = attach;
    this.amount = amount;
  }

  public String getOrder()
  {
    return order;
  }

  public String getAttach()
  {
    return attach;
  }

  public int getAmount()
  {
    return amount;
  }

  public String getProductName()
  {
    return productName;
  }

  public void setProductName(String productName)
  {
    this.productName = productName;
  }

  public String getProductDesc()
  {
    return productDesc;
  }

  public void setProductDesc(String productDesc)
  {
    this.productDesc = productDesc;
  }

  public String getCallbackUrl()
  {
    return callbackUrl;
  }

  public void setCallbackUrl(String callbackUrl)
  {
    this.callbackUrl = callbackUrl;
  }
}
