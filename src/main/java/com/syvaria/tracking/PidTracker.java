/*
 * Keeps a persisted list of process ids under the storage key "pnm". The first getInstance builds
 * a Storage and runs syncPids once: ids whose /proc directory is gone are dropped, and the current
 * pid is appended if absent before the list is written back. After that the instance only passes
 * reads and writes through to the same Storage.
 */
package com.syvaria.tracking;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

/**
 * 记录进程pid数组到存储器里
 */
public class PidTracker {
    private static PidTracker instance;
    private Storage storage;

    /**
     * The constructor is the only caller of syncPids, so the list is refreshed once per process,
     * on the first getInstance.
     */
    private PidTracker(Context context){
        storage=new Storage(context);
        syncPids();
    }

    /**
     * The context only matters on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static PidTracker getInstance(Context context){
        if (instance==null){
            instance=new PidTracker(context);
        }
        return instance;
    }

    /**
     * 过滤JSONArray下标
     * @param source 源JSONArray
     * @param indices 要过滤掉的下标
     * @return 过滤后的JSONArray
     */
    private JSONArray filterIndices(JSONArray source,Set<Integer> indices){
        // Elements whose index is in indices are skipped and the rest copied in order: source [10,
        // 20, 30] with indices {1} gives [10, 30]. Elements that fail to read are also skipped.
        JSONArray returnJSONArray = new JSONArray();
        int length = source.length();
        if (source != null) {
            for (int i=0; i<length; i++) {
                if (!indices.contains(i)) {
                    try {
                        returnJSONArray.put(source.get(i));
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
        return returnJSONArray;
    }

    /**
     * 同步存储器里的pid数组
     */
    private void syncPids() {
        JSONArray pids = (JSONArray)storage.readValue("pnm", Storage.ValueType.JsonArray_type);
        int myPid = android.os.Process.myPid();
        // Missing or empty list: store a fresh list holding only the current pid.
        if (pids == null || pids.length() == 0) {
            JSONArray newPids = new JSONArray();
            newPids.put(myPid);
            storage.writeValue("pnm", newPids, Storage.ValueType.JsonArray_type);
        } else {
            // Stays true only if some entry equals the current pid... is false; it remains true
            // when no entry matches.
            boolean notContains = true;
            Set<Integer> needDeleteIndices = new HashSet<>();
            for (int i = 0; i < pids.length(); i++) {
                try {
                    // Entries that are not ints throw here and are left in place, neither matched
                    // nor marked for deletion.
                    int pid = pids.getInt(i);
                    if (pid == myPid) {
                        notContains = false;
                    } else {
                        // 如果这个pid已经不存在了
                        if (!isProcessAlive(pid)) {
                            // The current pid is never tested for liveness, so it is never removed
                            // by this pass.
                            needDeleteIndices.add(i);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (needDeleteIndices.size() > 0) {
                pids = filterIndices(pids, needDeleteIndices);
            }
            // Returns without writing when the current pid is already present in the filtered
            // list.
            for (int i = 0; i < pids.length(); i++) {
                try {
                    int pid = pids.getInt(i);
                    // 进程已经添加过了
                    if (pid == myPid) {
                        return;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }

            // The stored list is the filtered one, with the current pid appended at the end when
            // it was not already there.
            if (notContains) {
                pids.put(myPid);
            }
            storage.writeValue("pnm", pids, Storage.ValueType.JsonArray_type);
        }

    }

    /**
     * 判断某进程是否存活
     */
    private boolean isProcessAlive(int pid) {
        // On Linux a running process has a /proc/<pid> directory; a fixed locale keeps the digits
        // independent of the device's default locale.
        String processDir = String.format(Locale.CHINESE, "/proc/%d", pid);
        File file = new File(processDir);
        return file.isDirectory();
    }

    /**
     * Reads go to the same Storage that syncPids writes the pid list into.
     */
    public Object readValue(String key, Storage.ValueType type) {
        if (storage != null) {
            return storage.readValue(key, type);
        }
        return null;
    }

    public void writeValue(String key, Object value, Storage.ValueType type) {
        if (storage != null) {
            storage.writeValue(key, value, type);
        }
    }
}
