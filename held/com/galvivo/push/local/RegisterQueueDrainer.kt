package com.galvivo.push.local

// 로컬푸시등록 queue 에서 작업을 하나 꺼내 실행한다. 실행 중 발생한 예외는 무시한다.
internal fun drainRegisterQueue() {
    val queue = LocalMessaging.registerQueue
    runCatching {
        // poll returns null when the queue is empty, so nothing runs.
        queue.poll()?.run()
    }
}
