/*
 * Ant task that writes the colony table types known to YSCColonyDbHelper as the single key=value
 * line "table.types=A,B,C" into tableTypesFile. IOExceptions and other exceptions are only logged
 * through Ant, so they do not fail the build.
 */
package com.pelmevel.tools.ant;

import com.pelmevel.shared.ysc.util.YSCColonyDbHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

public class TableTypes
    extends   Task {      

    private static YFCLogCategory _cat = YFCLogCategory.instance( TableTypes.class );

    private Path              classpath;
    private Reference         ref;
   
    // =======================================================================================================
    // Properties - for other ant properties
    // =======================================================================================================
    
    private File tableTypesFile;
    
    
    // =======================================================================================================
    // Constructor
    // =======================================================================================================
    public TableTypes() {
    }

        
    /**
     * FileWriter(File) truncates the target, so each run replaces the file's previous contents.
     */
    public void setTableTypesFile(File f) {
        tableTypesFile = f;
    }
    

    /**
     * @param r a reference to a JDBC driver to use
     */
    public void setClasspathRef(Reference r) {
        createClasspath().setRefid(r);
        ref = r;
    }
    
    
    /**
     * Each call adds a new nested path element to the lazily created classpath.
     */
    public Path createClasspath() {
        if (classpath == null) {
            classpath = new Path(getProject());
        }
        return classpath.createPath();
    }
    
   
    // =======================================================================================================
    
    public void execute() throws BuildException {
        
        try {
            if(_cat.isVerboseEnabled()){
                _cat.verbose("setting table types to .."+tableTypesFile.getName());
            }
            YSCColonyDbHelper dbHelper  = YSCColonyDbHelper.getInstance();
            
            FileWriter outFileWriter = null;
            if (!YFCObject.isVoid(tableTypesFile)){
                outFileWriter = new FileWriter(tableTypesFile);
            }
            StringBuffer sbuf = new StringBuffer();
            // Joins the names with commas and no trailing comma, e.g. [A, B] gives "A,B"; an empty
            // list gives "table.types=".
            for(Iterator iter = dbHelper.getTableTypeList().iterator(); iter.hasNext();){            	
            	String tt = (String)iter.next();
            	sbuf.append(tt.toString());
            	if(iter.hasNext()){
            		sbuf.append(",");
            	}
            }
           
            if(_cat.isVerboseEnabled()){
                _cat.verbose("Table Types found: "+sbuf.toString());
            }
            
            // Written as one line with no line terminator.
            outFileWriter.write("table.types=" + sbuf.toString() );
            
            // Closing flushes the writer; the success message is logged only after the close.
            if (!YFCObject.isVoid(outFileWriter)){
                outFileWriter.close();
                log("Table Types information written to file "+ tableTypesFile +".", Project.MSG_INFO);                
            }
        }catch( IOException ex ) {
            log("IOException: " + ex.getMessage() );
        } catch( Exception ex ) {
            log("Exception: " + ex.getMessage() );        
        }

        
    }
}
