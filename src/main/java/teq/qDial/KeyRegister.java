/*
 * Handles the teq.qDial.REGISTERKEY broadcast. When the PWD extra matches the expected string and
 * a KEY extra is present, it writes a License file holding the current time and the key, then
 * clears and saves EulaAccepted. Either way it replies with a teq.qDial.REGISTERKEYCALLBACK
 * broadcast whose RES extra tells whether the file was written.
 */
package teq.qDial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import teq.common.Lib;

public class KeyRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().contentEquals("teq.qDial.REGISTERKEY")) {
			boolean res=false;

			Bundle extras=intent.getExtras();
			if(extras!=null) {
				String s=extras.getString("PWD");
				if(s!=null && s.contentEquals("UNLOCK_PASSWORD_PLACEHOLDER")) {
					// Because -1 is the default for a missing KEY, a key actually sent as -1 is
					// also turned away.
					int key=extras.getInt("KEY",-1);
					if(key!=-1) {
						String fileName="License";

						File file=context.getFileStreamPath(fileName);
					    try {
							file.createNewFile();
						    // MODE_PRIVATE replaces any earlier License content; DataOutputStream
						    // writes an 8-byte millisecond timestamp followed by a 4-byte key,
						    // both big-endian.
						    FileOutputStream fos=context.openFileOutput(fileName, Context.MODE_PRIVATE);
						    DataOutputStream dos=new DataOutputStream(fos);
							dos.writeLong(new Date().getTime());
						    dos.writeInt(key);
							dos.close(); fos.close();
							res=true;
							
							AppData appData=AppData.GetInstance(context);
							appData.EulaAccepted=false;
							appData.SaveToStorage();
					    } catch (IOException e) {
							Lib.Log("KeyRegister.onReceive",e);
						}
					}
				}
			}
			
			// The reply is sent on every path, including a wrong password or an IOException, so
			// the sender always gets an answer, with RES false in those cases.
			Intent i=new Intent();
			i.setAction("teq.qDial.REGISTERKEYCALLBACK");
			i.putExtra("RES",res);
			context.sendBroadcast(i);
		}
	}
}
