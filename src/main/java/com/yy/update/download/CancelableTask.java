package com.yy.update.download;

import com.yy.update.Cancelable;

/**
 * 任务线程
 */
interface CancelableTask extends Cancelable {
}
