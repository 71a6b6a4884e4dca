/*
 * Turns the registered business models into one ordered list, instantiating dependency classes by
 * reflection and keeping one instance per class. The list is built on the first getModels call and
 * then cached. The models set, the class map and the cache are concurrent structures, while
 * building and instantiation run under the object's lock.
 */
package com.duowan.mobile.service;

import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 业务模型注册表
 *
 */
public final class BizModelRegistry {
    private AtomicReference<List<ServiceModel>> cachedModels = new AtomicReference<List<ServiceModel>>();
    private AtomicBoolean firstCall = new AtomicBoolean(true);
    private CopyOnWriteArraySet<ServiceModel> models = new CopyOnWriteArraySet<ServiceModel>();
    // 按类缓存已实例化的业务模型
    private ConcurrentHashMap<Class<?>, ServiceModel> modelsByClass = new ConcurrentHashMap<Class<?>, ServiceModel>();

    /**
     * 获得已注册的业务模型列表中的所有模型，除了已注册的模型外，还增加了相关依赖模型（包括依赖的多级依赖模型）
     * 
     * @return
     */
    public final synchronized List<ServiceModel> getModels() {
        List<ServiceModel> target = null;
        // Only the first call builds the list. compareAndSet flips the flag, so every later call
        // takes the cached branch even if the models set has changed since.
        if (firstCall.compareAndSet(true, false)) {
            // 首次构造
            List<ServiceModel> newModels = new ArrayList<ServiceModel>();
            if (models.size() > 0) {
                for (ServiceModel model : models) {
                    if (model != null) {
                        // Registered models are recorded by class first, so a later lookup of that
                        // class reuses this instance instead of creating another.
                        modelsByClass.put(model.getClass(), model);
                        addWithDependencies(model, newModels);
                    }
                }
            }

            cachedModels.set(newModels);
            // The first caller receives the cached list itself; later callers receive
            // ListUtils.copyOf applied to it.
            target = newModels;
        } else {
            target = ListUtils.copyOf(cachedModels.get());
        }

        return target;
    }

    /**
     * Appends model to target at most once; the check is repeated before the add because recursive
     * calls may already have appended it.
     */
    private void addWithDependencies(ServiceModel model, List<ServiceModel> target) {
        if (!target.contains(model)) {
            List<Class<?>> bases = null; // 暂无依赖模型
            if (!ListUtils.isEmpty((Collection) bases)) {
                Iterator iterator = bases.iterator();
                while (iterator.hasNext()) {
                    // 实例化依赖模型
                    ServiceModel baseModel = instantiateModel((Class<?>) iterator.next());
                    if (baseModel != null) {
                        Logger.debug(this, "try to add based model %s for model %s", baseModel, model);
                        addWithDependencies(baseModel, target);
                    }
                }
            }
            if (!target.contains(model)) {
                Logger.debug(this, "succ to add biz model %s", model);
                target.add(model);
            }
        }
    }

    /**
     * Double-checked lookup: the lock-free get serves the common case, and the second get under
     * the lock keeps two threads from creating two instances of one class. A class that cannot be
     * instantiated or cast is logged and gives null, which the caller skips.
     */
    private ServiceModel instantiateModel(Class<?> cls) {
        ServiceModel bizModel = modelsByClass.get(cls);
        if (bizModel == null) {
            synchronized (this) {
                bizModel = modelsByClass.get(cls);
                if (bizModel == null) {
                    try {
                        bizModel = (ServiceModel) cls.newInstance();
                        modelsByClass.put(cls, bizModel);
                    } catch (Exception e) {
                        bizModel = null;
                        Logger.error(this, "can not create biz model %s", cls.getName());
                    }
                }
            }
        }

        return bizModel;
    }
}
