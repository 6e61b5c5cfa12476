/*
 * Keeps a per-host cache in preferences under the key AllHostInfo, as one JSON object mapping each
 * host ID to an entry with information, recentImage (a JSON array kept as a string), version and
 * updateTime in seconds. Every method parses the whole object, changes one entry and writes the
 * whole object back. CheckHostInfo asks the server about a host that is missing or older than the
 * refresh interval, sending the cached version. CommitHostInfo sends edited information and holds
 * it until SaveTempInformation stores it with a raised version. Image edits also raise the version
 * and push the entry through MarsMain.
 */
package com.pribevan.mars.RealTimeVoice;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.RealTimeVoicePlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostInfoManager {

    private static HostInfoManager _instance = null;

    public static HostInfoManager Instance() {
        if(_instance == null)
            _instance = new HostInfoManager();
        return _instance;
    }

    /**
     * Pending edit held between CommitHostInfo and SaveTempInformation; only one is remembered, so
     * a second commit replaces the first.
     */
    private String _tempInformation = "";
    private String _tempHostID = "";
    /**
     * Refresh interval in seconds (30 minutes), compared against differences of GetSystemSecond
     * values.
     */
    private static final int UpdateTimeInterval = 1800;

    public HostInfoManager(){
        //首次启动游戏时建立空字符串
        if(Prefs.Instance().GetValue("AllHostInfo", "").equals("")) {
            JSONObject emptyAllHostInfo = new JSONObject();
            Prefs.Instance().SetValue("AllHostInfo",emptyAllHostInfo.toString());
        }
    }

    public void CheckHostInfo(String hostID){
        String allHostInfoJson = Prefs.Instance().GetValue("AllHostInfo", "");
        try {
            JSONObject allHostInfo = new JSONObject(allHostInfoJson);
            if (allHostInfo.has(hostID) == false) {
                // A host with no cached entry is requested with version 0.
                NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_HOST_INFO, new String[]{hostID, 0 + ""});
            }
            else {
                JSONObject hostInfo = allHostInfo.getJSONObject(hostID);
                long updataTime = hostInfo.getLong("updateTime");
                long nowTime = GetSystemSecond();
                long durationTime = nowTime - updataTime;
                // Example: an entry updated at 1000 and checked at 2801 gives 1801 > 1800, so a
                // request goes out; checked at 2800 it does not.
                if(durationTime > UpdateTimeInterval){
                    int version = hostInfo.getInt("version");
                    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_HOST_INFO, new String[]{hostID, version + ""});
                    // updateTime is stamped when the request is sent, not on reply, so a host is
                    // requested again at most once per interval even if no reply arrives.
                    hostInfo.put("updateTime", GetSystemSecond());
                    allHostInfo.put(hostID, hostInfo);
                    Prefs.Instance().SetValue("AllHostInfo",allHostInfo.toString());
                }
            }
        } catch (JSONException ex) {
            UjLog.LogWarn(ex.getMessage());
        }
    }

    public void CreateEmtpyHostInfo(String hostID){
        String allHostInfoJson = Prefs.Instance().GetValue("AllHostInfo", "");
        try {
            JSONObject allHostInfo = new JSONObject(allHostInfoJson);
            JSONObject newHostInfo = new JSONObject();
            JSONObject newInformation = new JSONObject();
            JSONArray newRecentImage = new JSONArray();
            // information and recentImage are stored as JSON text ("{}" and "[]"), not nested
            // objects, the same form UpdateHostInfo stores.
            newHostInfo.put("information", newInformation.toString());
            newHostInfo.put("recentImage", newRecentImage.toString());
            newHostInfo.put("version", 0);
            newHostInfo.put("updateTime", GetSystemSecond());
            // Replaces any existing entry for this host.
            allHostInfo.put(hostID, newHostInfo);
            Prefs.Instance().SetValue("AllHostInfo", allHostInfo.toString());
        }
        catch (JSONException ex){
            UjLog.LogWarn(ex.getMessage());
        }
    }

    public void UpdateHostInfo(String hostID, String information, String recentImage, int version){
        String allHostInfoJson = Prefs.Instance().GetValue("AllHostInfo", "");
        try {
            JSONObject allHostInfo = new JSONObject(allHostInfoJson);
            JSONObject newHostInfo = new JSONObject();
            // The entry is replaced whole, and the new updateTime keeps CheckHostInfo from
            // refreshing it for another interval.
            newHostInfo.put("information", information);
            newHostInfo.put("recentImage", recentImage);
            newHostInfo.put("version", version);
            newHostInfo.put("updateTime", GetSystemSecond());
            allHostInfo.put(hostID, newHostInfo);
            Prefs.Instance().SetValue("AllHostInfo", allHostInfo.toString());
        } catch (JSONException ex) {
            UjLog.LogWarn(ex.getMessage());
        }
    }

    public void SyncAllHostInfo(){
        // Sends the stored JSON text as it is, without parsing it.
        MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SYNC_ALL_HOST_INFO, new String[]{Prefs.Instance().GetValue("AllHostInfo", "")});
    }

    public void CommitHostInfo(String hostID, String information){
        _tempHostID = hostID;
        _tempInformation = information;
        // Nothing is written locally here; the values wait in the pending fields until
        // SaveTempInformation runs.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_COMMIT_HOST_INFO, new String[]{hostID, information});
    }

    public void SaveTempInformation(){
        String allHostInfoJson = Prefs.Instance().GetValue("AllHostInfo", "");
        try {
            JSONObject allHostInfo = new JSONObject(allHostInfoJson);
            // getJSONObject throws JSONException when the pending host has no entry, so the edit
            // is dropped with only a warning.
            JSONObject hostInfo = allHostInfo.getJSONObject(_tempHostID);
            hostInfo.put("information", _tempInformation);
            int version = hostInfo.getInt("version");
            // The version is raised by one, so a cached version 3 is saved as 4.
            version += 1;
            hostInfo.put("version", version);
            hostInfo.put("updateTime", GetSystemSecond());
            allHostInfo.put(_tempHostID, hostInfo);
            Prefs.Instance().SetValue("AllHostInfo", allHostInfo.toString());
        }catch (JSONException ex) {
            UjLog.LogWarn(ex.getMessage());
        }
    }

    public void AddRecentImage(String hostID, String fileUrl) {
        // Only URLs with exactly one slash are accepted: "dir/pic.png" stores "pic.png", while
        // "pic.png" or "a/b/c" are ignored.
        String[] fileUrlArray = fileUrl.split("/");
        if(fileUrlArray.length != 2){
            return;
        }
        String fileName = fileUrlArray[1];
        String allHostInfoJson = Prefs.Instance().GetValue("AllHostInfo", "");
        try {
            JSONObject allHostInfo = new JSONObject(allHostInfoJson);
            if (allHostInfo.has(hostID)){
                JSONObject hostInfo = allHostInfo.getJSONObject(hostID);
                String recentImageString = hostInfo.getString("recentImage");
                JSONArray recentImage = new JSONArray(recentImageString);
                // Appends without checking for duplicates, so the same name can appear twice.
                recentImage.put(fileName);
                hostInfo.put("recentImage", recentImage.toString());
                hostInfo.put("updateTime", GetSystemSecond());
                int version = hostInfo.getInt("version");
                version += 1;
                hostInfo.put("version", version);
                allHostInfo.put(hostID, hostInfo);
                Prefs.Instance().SetValue("AllHostInfo", allHostInfo.toString());
                // After saving, the new version, information and image list are sent on; an
                // unknown host changes nothing and sends nothing.
                MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO, new String[]{hostID, version + "", hostInfo.getString("information"), recentImage.toString()});
            }
        }
        catch(JSONException ex){
            UjLog.LogWarn(ex.getMessage());
        }
    }

    public void DeleteRecentImage(String hostID, String fileName){
        String allHostInfoJson = Prefs.Instance().GetValue("AllHostInfo", "");
        try {
            JSONObject allHostInfo = new JSONObject(allHostInfoJson);
            if (allHostInfo.has(hostID)){
                JSONObject hostInfo = allHostInfo.getJSONObject(hostID);
                String recentImageString = hostInfo.getString("recentImage");
                JSONArray recentImage = new JSONArray(recentImageString);
                JSONArray newRecentImage = new JSONArray();
                // Drops every copy of the name. If none matches, the version is still raised and
                // the entry sent again.
                for(int i = 0 ; i < recentImage.length() ; i++){
                    if(recentImage.getString(i).equals(fileName) == false) {
                        newRecentImage.put(recentImage.getString(i));
                    }
                }
                hostInfo.put("recentImage", newRecentImage.toString());
                hostInfo.put("updateTime", GetSystemSecond());
                int version = hostInfo.getInt("version");
                version += 1;
                hostInfo.put("version", version);
                allHostInfo.put(hostID, hostInfo);
                Prefs.Instance().SetValue("AllHostInfo", allHostInfo.toString());
                MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO, new String[]{hostID, version + "", hostInfo.getString("information"), newRecentImage.toString()});
            }
        }
        catch(JSONException ex){
            UjLog.LogWarn(ex.getMessage());
        }
    }

    private long GetSystemSecond(){
        // Whole seconds since the Unix epoch; milliseconds are truncated.
        return System.currentTimeMillis()/1000;
    }
}
