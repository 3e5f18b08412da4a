/*
 * Runs as a background thread that waits on an internal lock whenever its queue is empty. Once
 * woken, it drains the queue from the front and yields before checking again.
 */
package unnamed;

import java.util.Vector;

public final class EventPump extends Thread
{
    public GameScreen3 host = null;
   
    public EventPump(GameScreen3 var_host){
    
        this.host = var_host;
    }
    
    public final void run(){
    
        while(true){
                
            if (this.queue.size() == 0){
                
                synchronized(this.lock){
                    
                    try{
                    
		                // wait must be called while holding the lock's monitor, hence the
		                // synchronized block; an interrupt is printed and the loop carries on.
		                this.lock.wait();
		                     
                    }catch(InterruptedException varException){
                
                        varException.printStackTrace();
                    
                    }
                    
                    
                }
            
            }
            
            
            for(;this.queue.size() > 0 ;)
            {
                synchronized(this.queue){
                
                    this.queue.elementAt(0);
                    
                }
                    
                synchronized(this.queue){
                
                    this.queue.removeElementAt(0);
                
                }
                
            }
            
            //dont burn the cpu
            Thread.yield();
            
        }
    
    }
    
    private Object lock = new Object();
    
    /**
     * A Vector, whose element access and removal here are also done under the queue's own monitor.
     */
    private Vector queue = new Vector();
   

}
