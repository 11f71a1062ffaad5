/*
 * Pairs a response object with an error flag. The content is untyped, so callers cast it, and the
 * one-argument constructor leaves the content null until setContent is called.
 */
package com.mivano.quizengine.io;

public class HTTPQueryResponse 
{
    private Object responseContainer;
    private boolean error;
    
    public HTTPQueryResponse(Object responseContent, boolean error) 
    {
        super();
        this.responseContainer = responseContent;
        this.error = error;
    }
    
    public HTTPQueryResponse(boolean error) 
    {
        super();
        this.error = error;
    }
    
    public void setContent(Object content)
    {
        this.responseContainer=content;
    }
    
    public Object getContent()
    {
        return responseContainer;
    }
    
    public boolean isError()
    {
        return error;
    }

    
    
}
