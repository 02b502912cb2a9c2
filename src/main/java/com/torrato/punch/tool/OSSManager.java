/*
 * Lazily built singleton around an OSS client that uploads local files to one bucket and remembers
 * a public address for each upload. The client is built from x.app(), so x.Ext.init must already
 * have run, as App does in onCreate. synchUpLoad blocks until the put finishes, so it belongs off
 * the main thread. getUrl later looks up the address by the returned result.
 */
package com.torrato.punch.tool;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.xutils.x;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class OSSManager {
    private static final String ENDPOINT = "http://oss.example";
    private static final String BUCKET = "punch-bucket";
    private static final String ACCESS_KEY_ID = "access-key-id";
    private static final String ACCESS_KEY_SECRET = "access-key-secret";

    private static OSSManager instance;
    private final OSSClient oss;
    /**
     * Weak keys keep an entry only while the caller still holds the PutObjectResult. The map is
     * synchronized so uploads on different threads can add entries safely.
     */
    private final Map<PutObjectResult, String> urls = Collections.synchronizedMap(new WeakHashMap<>());

    private OSSManager() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setHttpDnsEnable(false);
        oss = new OSSClient(x.app(), ENDPOINT,
                new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
    }

    public static synchronized OSSManager getInstance() {
        if (instance == null) {
            instance = new OSSManager();
        }
        return instance;
    }

    public PutObjectResult synchUpLoad(String path, int type, OSSProgressCallback<PutObjectRequest> callback)
            throws ClientException, ServiceException {
        int dot = path.lastIndexOf('.');
        // Keeps the suffix only when the last dot comes after the last slash: "/cache/pic1.jpg"
        // gives ".jpg" and "/a.b/photo" gives "".
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
        // A random UUID under worker/<type>/ gives each upload its own key, so uploads do not
        // overwrite each other.
        String objectKey = "worker/" + type + "/" + UUID.randomUUID() + extension;
        PutObjectRequest request = new PutObjectRequest(BUCKET, objectKey, path);
        request.setProgressCallback(callback);
        PutObjectResult result = oss.putObject(request);
        urls.put(result, oss.presignPublicObjectURL(BUCKET, objectKey));
        return result;
    }

    /** The address of the object that the given upload put, which a picture view can load. */
    public String getUrl(PutObjectResult result) {
        return urls.get(result);
    }
}
