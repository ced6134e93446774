/*
 * Worker thread body: it only runs the engine's processQueue loop, which keeps going while running
 * is true.
 */
package com.veltevia.toptenz.imageloader;

class EngineRunnable
        implements Runnable
{
    final ImageConvertEngine engine;

    EngineRunnable(ImageConvertEngine engine)
    {
        this.engine = engine;
    }

    public void run()
    {
        engine.processQueue();
    }
}
