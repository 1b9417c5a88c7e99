/*
 * Base for work that runs on an Android Handler. invoke() posts the object to the handler, and
 * run() then executes on the handler's thread, calling initialize(), checking isAllowed() and only
 * then calling execute(). The two state exception types and runtime exceptions from execute() are
 * logged under the callee name and are not passed on to the handler's thread.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.os.Handler;

import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAsyncExecutor implements Runnable
{
    private static final Logger LOG = LoggerFactory.getLogger(AbstractAsyncExecutor.class);
    private String calleeName;
    private Handler handler;
    
    public AbstractAsyncExecutor(Handler handler, String calleeName)
    {
        this.calleeName = calleeName;
        this.handler = handler;
    }
    
    public abstract void initialize();
    
    public abstract boolean isAllowed();
    
    public abstract void execute() throws IllegalControllerStateException, IllegalHelperStateException;
    
    @Override
    public final void run()
    {
        LOG.trace("AbstractAsyncExecutor(" + this.calleeName + "): begin");
        initialize();
        // When isAllowed() is false, the run ends without the closing trace line, after
        // initialize() has already run.
        if (!isAllowed())
        {
            return;
        }
        
        LOG.trace(calleeName + ".run()");
        try
        {
            execute();
        }
        catch (IllegalControllerStateException | IllegalHelperStateException | RuntimeException e)
        {
            LOG.error(calleeName, e);
        }
        LOG.trace("AbstractAsyncExecutor(" + this.calleeName + "): end");
    }
    
    public void invoke()
    {
        handler.post(this);
    }
}
