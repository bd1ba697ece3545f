/*
 * Stand-in for Play services wearable (not served here): the in-process data layer behind Wearable's
 * DataApi, MessageApi and CapabilityApi. It has one node, this device, on which both the phone side
 * and the watch side of the app run. Data items put are kept and read back; each put or delete is
 * handed as a data event to the data listeners and to the running WearableListenerServices (when
 * none runs, the app's listener services declared for DATA_CHANGED on that item are started, and get
 * the events once they run, as Play services binds them); a message sent to the node reaches the
 * message listeners. Events and messages arrive on the main
 * thread. The node has the capabilities that the app declares in its string array
 * android_wear_capabilities, where Play services reads them.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class DataLayer implements DataApi, MessageApi, CapabilityApi {
    static final DataLayer INSTANCE = new DataLayer();
    static final Node NODE = new Node("local-node", Build.MODEL);

    /** Status code of a message to a node that isn't connected. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    /** The layer's state for one application (one device). */
    static final class Store {
        final Context context;
        final Map<String, DataItem> items = new LinkedHashMap<>();
        final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
        final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
        final List<WearableListenerService> services = new CopyOnWriteArrayList<>();
        /** Events that came while no listener service ran, for the first one that starts. */
        final List<DataEventBuffer> pending = new CopyOnWriteArrayList<>();

        Store(Context context) {
            this.context = context;
        }
    }

    private static Store current;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger requestIds = new AtomicInteger();

    static synchronized Store store(Context context) {
        Context app = context.getApplicationContext();
        if (current == null || current.context != app) {
            current = new Store(app);
        }
        return current;
    }

    private static Store store(GoogleApiClient client) {
        return store(client.getContext());
    }

    private static <R extends com.google.android.gms.common.api.Result> PendingResult<R> result(R result) {
        return new PendingResult<>(result);
    }

    //region DataApi

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Store store = store(client);
        Uri uri = new Uri.Builder().scheme("wear").authority(NODE.getId()).path(request.path).build();
        final DataItem item = new DataItem(uri, request.dataMap);
        synchronized (store) {
            store.items.put(uri.toString(), item);
        }
        dispatch(store, Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
        return result(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }

    @Override
    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        Store store = store(client);
        synchronized (store) {
            return result(new DataItemBuffer(new ArrayList<>(store.items.values())));
        }
    }

    /** A uri without a host (wear:/path) deletes the items of that path on every node. */
    @Override
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        Store store = store(client);
        final List<DataEvent> events = new ArrayList<>();
        synchronized (store) {
            Iterator<DataItem> items = store.items.values().iterator();
            while (items.hasNext()) {
                Uri itemUri = items.next().getUri();
                if (itemUri.getPath().equals(uri.getPath())
                        && (uri.getAuthority() == null || uri.getAuthority().equals(itemUri.getAuthority()))) {
                    items.remove();
                    events.add(new DataEvent(DataEvent.TYPE_DELETED, new DataItem(itemUri, new DataMap())));
                }
            }
        }
        dispatch(store, events);
        return result(new DeleteDataItemsResult() {
            @Override
            public int getNumDeleted() {
                return events.size();
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }

    @Override
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, final Asset asset) {
        return result(new GetFdForAssetResult() {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(asset.getData());
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        store(client).dataListeners.add(listener);
        return result(Status.SUCCESS);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        store(client).dataListeners.remove(listener);
        return result(Status.SUCCESS);
    }

    private void dispatch(final Store store, final List<DataEvent> events) {
        if (events.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : store.dataListeners) {
                    listener.onDataChanged(new DataEventBuffer(events));
                }
                for (WearableListenerService service : store.services) {
                    service.onDataChanged(new DataEventBuffer(events));
                }
                if (store.services.isEmpty() && startListenerServices(store.context, events.get(0).getDataItem().getUri())) {
                    store.pending.add(new DataEventBuffer(events));
                }
            }
        });
    }

    private static boolean startListenerServices(Context context, Uri uri) {
        Intent intent = new Intent("com.google.android.gms.wearable.DATA_CHANGED", uri).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : services) {
            context.startService(new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
        }
        return !services.isEmpty();
    }

    /** A listener service runs: it gets the events that came while none ran. */
    static void register(final WearableListenerService service) {
        final Store store = store(service);
        store.services.add(service);
        INSTANCE.handler.post(new Runnable() {
            @Override
            public void run() {
                for (DataEventBuffer events : store.pending) {
                    service.onDataChanged(events);
                }
                store.pending.clear();
            }
        });
    }

    //endregion

    //region MessageApi

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path,
                                                        byte[] data) {
        final Store store = store(client);
        final Status status = NODE.getId().equals(nodeId) ? Status.SUCCESS : new Status(TARGET_NODE_NOT_CONNECTED);
        final int requestId = requestIds.incrementAndGet();
        if (status.isSuccess()) {
            final MessageEvent event = new MessageEvent(path, data.clone(), NODE.getId());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (MessageListener listener : store.messageListeners) {
                        listener.onMessageReceived(event);
                    }
                }
            });
        }
        return result(new SendMessageResult() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        store(client).messageListeners.add(listener);
        return result(Status.SUCCESS);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        store(client).messageListeners.remove(listener);
        return result(Status.SUCCESS);
    }

    //endregion

    //region CapabilityApi

    @Override
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
        Context context = client.getContext();
        Resources resources = context.getResources();
        int id = resources.getIdentifier("android_wear_capabilities", "array", context.getPackageName());
        boolean declared = id != 0 && Arrays.asList(resources.getStringArray(id)).contains(capability);
        Set<Node> nodes = declared ? Collections.singleton(NODE) : Collections.<Node>emptySet();
        final CapabilityInfo info = new CapabilityInfo(capability, nodes);
        return result(new GetCapabilityResult() {
            @Override
            public CapabilityInfo getCapability() {
                return info;
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }

    //endregion
}
