/*
 * Receives the outcome of a single payment started by PayRunnable and acts on the purchase chosen
 * in the shared static GameActivity.buyIndex. onCallCarrierPay forwards the purchase to one of
 * three carrier routines picked by GameActivity.simType, and onSuccess grants the bought diamonds,
 * VIP flags or resources. onFailure tells a cancellation apart from a failure, and both paths
 * reset buyIndex and markNum. buyIndex must therefore be set before the payment starts. Some
 * outcomes are handed to GameActivity.myHandler as messages instead of being handled here.
 */
package engine;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import common.F;

import gui.ErrorMessage;

class PayCallback
    implements SinglePayCallback
{
  /**
   * The runnable that started the payment. name is the product name, which also appears in the log
   * text.
   */
  final PayRunnable owner;
  private final String name;
  
  PayCallback(PayRunnable owner, String name)
  {
    this.owner = owner;
    this.name = name;
  }
  
  /**
   * Maps buyIndex to a product index for the routine picked by simType: 1 calls JdPay, 2 calls
   * LtPayIndex, 3 calls EGamePay, and any other simType calls nothing. For buyIndex 1 to 7, all
   * three receive buyIndex minus 1. Above that, JdPay still receives buyIndex minus 1 while the
   * other two use their own numbering; for example, buyIndex 12 gives JdPay(11) but LtPayIndex(9).
   * buyIndex 1000 only refreshes the HUD, and unlisted values do nothing.
   */
  public void onCallCarrierPay(PayInfo payInfo)
  {
    if (GameActivity.buyIndex == 1)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(0);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(0);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(0);
      }
      Log.e("运营", "支付1");
    }
    else if (GameActivity.buyIndex == 2)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(1);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(1);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(1);
      }
      Log.e("运营", "支付2");
    }
    else if (GameActivity.buyIndex == 3)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(2);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(2);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(2);
      }
      Log.e("运营", "支付3");
    }
    else if (GameActivity.buyIndex == 4)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(3);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(3);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(3);
      }
      Log.e("运营", "支付4");
    }
    else if (GameActivity.buyIndex == 5)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(4);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(4);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(4);
      }
      Log.e("运营", "支付5");
    }
    else if (GameActivity.buyIndex == 6)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(5);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(5);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(5);
      }
      Log.e("运营", "支付6");
    }
    else if (GameActivity.buyIndex == 7)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(6);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(6);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(6);
      }
      Log.e("运营", "支付7");
    }
    else if (GameActivity.buyIndex == 8)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(7);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(6);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(6);
      }
    }
    else if (GameActivity.buyIndex == 9 && GameActivity.simType == 1)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(8);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(5);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(5);
      }
    }
    else if (GameActivity.buyIndex == 10)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(9);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(7);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(7);
      }
      Log.e("运营", "支付10");
    }
    else if (GameActivity.buyIndex == 11)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(10);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(8);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(8);
      }
      Log.e("运营", "支付11");
    }
    else if (GameActivity.buyIndex == 12)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(11);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(9);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(9);
      }
      Log.e("运营", "支付12");
    }
    else if (GameActivity.buyIndex == 13)
    {
      if (GameActivity.simType == 1) {
        GameActivity.JdPay(12);
      } else if (GameActivity.simType == 2) {
        GameActivity.LtPayIndex(10);
      } else if (GameActivity.simType == 3) {
        GameActivity.EGamePay(10);
      }
      Log.e("运营", "支付13");
    }
    else if (GameActivity.buyIndex == 1000)
    {
      GameActivity.hud.upDateUI();
      Log.e("运营", "支付15");
    }
  }
  
  public void onFailure(String message, int code)
  {
    Log.e(GameActivity.TAG, "失败");
    String str2;
    if (1004 != code)
    {
      Toast.makeText(GameActivity.instance, "购买失败", 0).show();
      str2=new StringBuilder("购买道具：[").append(this.name).append("] 失败！").toString();
      Log.e("oppo_dx(lt)", str2);
      GameActivity.markNum = 0;
      GameActivity.buyIndex = 0;
      Log.e("oppo_dx(lt)", str2);
      System.out.println(new StringBuilder(String.valueOf(this.name)).append("支付失败").toString());
    }else{
	    Toast.makeText(GameActivity.instance, "取消购买", 0).show();
	    // For a cancelled buyIndex 6, 4 or 2, the handler gets message 1001, 1002 or 1003 carrying
	    // markNum. For buyIndex 6 this happens only when the stored viplv1 value is not 99. Each
	    // message is filled before markNum is zeroed below, so it still holds the purchase's
	    // value.
	    if (GameActivity.buyIndex == 6 && F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null),
	        Integer.valueOf(0)).intValue() != 99)
	    {
	      Message localMessage = Message.obtain();
	      localMessage.what = 1001;
	      localMessage.arg1 = GameActivity.markNum;
	      GameActivity.myHandler.sendMessage(localMessage);
	    }
	    else if (GameActivity.buyIndex == 4)
	    {
	      Message localMessage = Message.obtain();
	      localMessage.what = 1002;
	      localMessage.arg1 = GameActivity.markNum;
	      GameActivity.myHandler.sendMessage(localMessage);
	    }
	    else if (GameActivity.buyIndex == 2)
	    {
	      Message localMessage = Message.obtain();
	      localMessage.what = 1003;
	      localMessage.arg1 = GameActivity.markNum;
	      GameActivity.myHandler.sendMessage(localMessage);
	    }
	    str2=new StringBuilder("购买道具：[").append(this.name).append("] 取消！").toString();
	    GameActivity.markNum = 0;
	    GameActivity.buyIndex = 0;
  	}
  }
  
  public void onSuccess(String message)
  {
    Log.e(GameActivity.TAG, "支付成功");
    // Set for buyIndex 5 to 13, whose purchases are announced to the handler with message 1000
    // after the reward; diamond purchases are not announced.
    int i = 0;
    if (GameActivity.buyIndex == 1)
    {
      // buyIndex 1 grants 70 diamonds without showing a message.
      GameActivity.game.addDiamonds(70L);
      GameActivity.game.setOnlyOneBuy(1);
      Log.e(GameActivity.TAG, "zhifuchenggong");
    }
    else if (GameActivity.buyIndex == 2)
    {
      GameActivity.game.addDiamonds(80L);
      ErrorMessage.show("购买成功！获得80钻石");
      i = 0;
    }
    else if (GameActivity.buyIndex == 3)
    {
      GameActivity.game.addDiamonds(230L);
      ErrorMessage.show("购买成功！获得230钻石");
      i = 0;
    }
    else if (GameActivity.buyIndex == 4)
    {
      GameActivity.game.addDiamonds(600L);
      ErrorMessage.show("购买成功！获得600钻石");
      i = 0;
    }
    else if (GameActivity.buyIndex == 5)
    {
      GameActivity.dcm.setGameStateProperty("viplv1", Integer.valueOf('c'));
      i = 1;
      ErrorMessage.show("购买成功！获得专享VIP特权！");
    }
    else if (GameActivity.buyIndex == 6)
    {
      GameActivity.dcm.setGameStateProperty("viplv2", Integer.valueOf('c'));
      i = 1;
      ErrorMessage.show("购买成功！获得至尊VIP特权！");
    }
    else if (GameActivity.buyIndex == 7)
    {
      GameActivity.dcm.setGameStateProperty("viplv3", Integer.valueOf('c'));
      GameActivity.game.addGameRes();
      i = 1;
      ErrorMessage.show("购买成功！首次购买将获得所有资源上限永久增加3000点");
    }
    else if (GameActivity.buyIndex == 8)
    {
      GameActivity.dcm.setGameStateProperty("viplv3", Integer.valueOf('2'));
      GameActivity.game.addGameRes2();
      i = 1;
      ErrorMessage.show("购买成功！首次购买将获得所有资源上限永久增加1000点");
    }
    else if (GameActivity.buyIndex == 9)
    {
      GameActivity.dcm.setGameStateProperty("viplv1", Integer.valueOf('c'));
      GameActivity.dcm.setGameStateProperty("buyvipnet", Integer.valueOf('c'));
      i = 1;
      ErrorMessage.show("购买成功！获得至尊VIP特权！");
    }
    else if (GameActivity.buyIndex == 10)
    {
      GameActivity.game.addGameRes(1, 2000);
      i = 1;
      ErrorMessage.show("购买成功！获得汽油2000点");
    }
    else if (GameActivity.buyIndex == 11)
    {
      GameActivity.game.addGameRes(2, 2000);
      i = 1;
      ErrorMessage.show("购买成功！获得居民2000点");
    }
    else if (GameActivity.buyIndex == 12)
    {
      GameActivity.game.addGameRes(3, 2000);
      i = 1;
      ErrorMessage.show("购买成功！获得游客2000点");
    }
    else if (GameActivity.buyIndex == 13)
    {
      GameActivity.game.addGameRes(4, 2000);
      i = 1;
      ErrorMessage.show("购买成功！获得货物2000点");
    }
    if (i != 0)
    {
      Message localMessage = Message.obtain();
      localMessage.what = 1000;
      GameActivity.myHandler.sendMessage(localMessage);
    }
  }
}
