package com.pelmevel.ysc.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * YSCFileUtils
 * <p>
 * Reusable file specific utility methods. 
 * </p>
 */
public class YSCFileUtils 
{
	
	    private static YFCLogCategory cat = YFCLogCategory.instance(YSCFileUtils.class);
	    
	    /** writeDocToFile
	     * <p>
	     * Writes the provided YFCDocument (doc) to filesystem using the absolute file path {filePath+fileName}
	     * Internally this minimizes collision by writing the contents to a temporary file ".inprogress" and then
	     * renaming the file only once the writing is complete: thus allowing consumer to detect if the contents of
	     * the file can be consumed within a dir from where multiple consumers are trying to pick uo files.
	     * </p>
	     * 
	     * @param doc: YFCDocument contents
	     * @param filePath: file dir location
	     * @param fileName: file name
	     */
	    public static void writeDocToFile(YFCDocument doc, final String filePath,final String fileName)
	    {
	    	BufferedWriter w = null;
	        cat.beginTimer("writeDocToFile");
	        try
	        {
	              File file = new File(filePath);
	              // Creates any missing parent directories. mkdirs returns false when the
	              // directory already exists, so its result is ignored.
	              file.mkdirs();
	                              
	              String fileAbsPath = filePath + File.separator + fileName; 
	              File finalFile = new File(fileAbsPath); 
	              // The content is written under a ".inprogress" name and only renamed once
	              // complete. Consumers that skip that suffix therefore never read a half-written
	              // file.
	              File tempFile = new File(fileAbsPath + ".inprogress"); 
	              w = new BufferedWriter(new FileWriter(tempFile));
	                            
	              doc.serialize(w, true);
	              if (w != null) 
	                   w.close();
	                   
	              // renameTo returns false rather than throwing, and the failure is turned into an
	              // exception here. On failure the temp file is left behind.
	              boolean renamed = tempFile.renameTo(finalFile);
                  if( !renamed ){
                	  throw new YFCException("File renaming failed for: " + filePath);
                  }
	        }	
	        catch (Exception e)
	        {
	            // Any failure, including the rename exception above, is rewrapped in a
	            // YFCException. The writer is not closed when serialize throws.
	            throw new YFCException(e);
	        }
	        finally
	        {
	            cat.endTimer("writeDocToFile");
	        }
	    }
	    
	    /** zipFolder
	     * <p>
	     * Utility method to create a zip to the same directory path with auto created zip name based on folder name.
	     * If bRemoveDir is passed then the source folder is deleted after the zipping is complete.
	     * </p>
	     * 
	     * @param srcFolder
	     * @param bRemoveDir
	     */
	    public static void zipFolder(final String srcFolder, boolean flatten, boolean bRemoveDir)
	    {
	        cat.beginTimer("zipFolder");
	        
	        File src = new File(srcFolder);
	        if( src.exists() )
	        {
	        	// Creating .zip and .zip.tmp 
	        	// After zipping the folder the .zip.tmp will be renamed to .zip
	            final File zip = new File(src.getParent(), src.getName()+".zip");
	            final File tmpZip = new File(zip.getParent(), zip.getName()+".tmp");
	            try
				{
	                if( cat.isDebugEnabled() )
	                    cat.debug("Zipping Source: " + src);		
	                    // The zip is written in the parent directory, not inside the source
	                    // folder, so the folder cannot end up zipping its own archive.
	                    zipFolder(src, src.getParentFile(), tmpZip.getName(), false);
	
	                boolean renamed = tmpZip.renameTo(zip);
	                if( !renamed )
	                    throw new YFCException("Unable to save zip file: " + zip.getAbsolutePath() + " from temp file: " + tmpZip.getAbsolutePath());
	            }
				catch (Exception e)
				{
					throw new YFCException(e);
				}
	            if( bRemoveDir )
	            {
	                // The whole source tree is removed only after the rename has succeeded.
	                boolean deleted = deleteDirectory(srcFolder);
	                if( !deleted )
	                    throw new YFCException("Unable to delete folder: " + src.getAbsolutePath());
	            }
	        }
	        // The timer is not ended if an exception is thrown above.
	        cat.endTimer("zipFolder");
	    }	    

	    private static boolean deleteDirectory(String srcFolder)
	    {
	        File file = new File(srcFolder);
	        if (file.isDirectory())
	        {
	            File[] subFiles = file.listFiles();
	            for (File suFile : subFiles)
	            {
	                if( cat.isDebugEnabled() )
	                    cat.debug("Deleting Directory: " + suFile.getAbsolutePath());
	                // Children are deleted first, because File.delete fails on a directory that is
	                // not empty. Failures of child deletions are ignored; only the top-level
	                // result is returned.
	                deleteDirectory(suFile.getAbsolutePath());
	            }
	        }
	        if( cat.isDebugEnabled() )
	            cat.debug("Deleting file: " + file.getAbsolutePath());
	        return file.delete();
	    }

	    public static void zipFolder(File srcFolder, File destFolder, final String destZipFile, boolean flatten) throws Exception
	    {
	        ZipOutputStream zip = null;
	        FileOutputStream fileWriter = null;
	        
	        fileWriter = new FileOutputStream(new File(destFolder, destZipFile));
	        zip = new ZipOutputStream(fileWriter);
	        addFolderToZip("", srcFolder, zip, flatten);
	        zip.flush();
	        zip.close();
	    }
	    
	    public static int addFilesToZip(File srcFolder, File destFolder, final String destZipFile, boolean flatten, boolean deleteFileAfterAdd, int numFilesPerZip) throws Exception
	    {
	    	return addFilesToZip(srcFolder, destFolder, destZipFile, flatten, deleteFileAfterAdd, numFilesPerZip, false);
	    }
	    
	    /**
	     * Splits the files into numbered zips of at most numFilesPerZip entries each, and returns
	     * the last number used. For example, 25 files with 10 per zip give name_1.zip, name_2.zip
	     * and name_3.zip, and the method returns 3.
	     */
	    public static int addFilesToZip(File srcFolder, File destFolder, final String destZipFile, boolean flatten, boolean deleteFileAfterAdd, int numFilesPerZip, boolean sortSrcFiles) throws Exception
	    {
	        ZipOutputStream zip = null;
	        FileOutputStream fileWriter = null;
	        
	        try
	        {
	            int fileNumber = 1; // start count
	            
	            // listFiles returns null if srcFolder is not a directory, and the loop below would
	            // then throw. Without sorting, the file order depends on the file system.
	            File[] fileList = srcFolder.listFiles();
	            
	            // If option to sort the list of files according to name, sort files
	            if (sortSrcFiles) 
					Arrays.sort( fileList );
				
	            // The first zip is always created, even when the folder is empty. In that case the
	            // return value is 1.
	            fileWriter = new FileOutputStream(new File(destFolder,  destZipFile + "_" + fileNumber + ".zip"));
	            zip = new ZipOutputStream(fileWriter);

	            for (int i = 0; i < fileList.length; i++)
	            {
	                // Rolls over to the next zip when index i reaches numFilesPerZip times the
	                // current number. A value of 0 or less makes every file start a new zip.
	                if (i >= (numFilesPerZip * fileNumber)) 
	                {
	                    if( cat.isDebugEnabled() )
	                        cat.debug("Incrementing current fileNumber to: " + fileNumber);

	                    fileNumber++; // increment count
	                    
	                    zip.flush();
	                    zip.close();
	                    
	                    fileWriter = new FileOutputStream(new File(destFolder,  destZipFile + "_" + fileNumber + ".zip"));
	                    zip = new ZipOutputStream(fileWriter);
	                }
	                
	                if( cat.isDebugEnabled() )
	                    cat.debug("Zipping File:" + fileList[i].toString() + " to zip file:" + fileWriter.toString());
	                
	                if (flatten)
	                    addToZip("", fileList[i], zip);
	                else
	                    addToZip(srcFolder.getName(), fileList[i], zip);

	                // Delete the file once it is zipped
	                if( deleteFileAfterAdd )
	                {
		                // A file is deleted only after its entry is fully written. Deleting
		                // earlier could lose data if zipping fails.
		                if( !fileList[i].delete() )
		                    throw new YFCException("Unable to delete file: " + fileList[i].getAbsolutePath());
	                }
	            }
	            
	            zip.flush();
	            zip.close();
	            
	            return fileNumber;
	        }
	        catch (Exception e)
	        {
	            throw new YFCException(e);
	        }
	    }
	    
	    public static void zipFolder(final String srcFolder, final String destZipFile, boolean flatten, boolean bRemoveNonZipFiles)
	    {
	        cat.beginTimer("zipFolder");
	        
	        File src = new File(srcFolder);
	        if( src.exists() )
	        {
	        	// Creating .zip.tmp 
	        	// After zipping the folder the .zip.tmp will be renamed to .zip
	            final File tmpZip = new File(srcFolder + File.separator + destZipFile+".tmp");
	            try
				{
	                if( cat.isDebugEnabled() )
	                    cat.debug("Zipping Source: " + src);		
	                    // Here the zip is written inside the source folder itself. addFolderToZip
	                    // skips "zip" and "tmp" names so the archive does not include itself.
	                    zipFolder(src, src, tmpZip.getName(), flatten);
	
	                final File zip = new File(srcFolder + File.separator + destZipFile+".zip");
	                boolean renamed = tmpZip.renameTo(zip);
	                if( !renamed )
	                    throw new YFCException("Unable to save zip file: " + zip.getAbsolutePath() + " from temp file: " + tmpZip.getAbsolutePath());
	            }
				catch (Exception e)
				{
					throw new YFCException(e);
				}
	            if( bRemoveNonZipFiles )
	            {
	                // The zip files are kept and other plain files are deleted. Subdirectories
	                // fail to delete because they are not empty, and that throws. The method
	                // itself always returns true.
	                boolean deleted = deleteNonZipFiles(srcFolder);
	                if( !deleted )
	                    throw new YFCException("Unable to delete folder: " + src.getAbsolutePath());
	            }
	        }
	        cat.endTimer("zipFolder");
	    }

	    private static boolean deleteNonZipFiles(String srcFolder)
	    {
	        File file = new File(srcFolder);
	        if (file.isDirectory())
	        {
	            File[] subFiles = file.listFiles();
	            for (File suFile : subFiles)
	            {
	                if( cat.isDebugEnabled() )
	                    cat.debug("Deleting File: " + suFile.getAbsolutePath());
	
	                // Delete all files except zipped files
	                if( ! (FilenameUtils.getExtension(suFile.getName()).equals("zip")) )
		                if( !suFile.delete() )
		                    throw new YFCException("Unable to delete file: " + suFile.getAbsolutePath());
	            }
	        }
	        return true;
	    }
	    
	    private static void addToZip(String path, File srcFile, ZipOutputStream zip) throws Exception
	    {

	        File folder = srcFile;
	        if (!YFCObject.isVoid(path))
	            path = path + "/"; // zip standard on *nix uses forward slash

	        if (folder.isDirectory())
	        {
	            addFolderToZip(path, srcFile, zip, false);
	        }
	        else
	        {
	            byte[] buf = new byte[8192];
	            int len;
	            FileInputStream in = new FileInputStream(srcFile);
	            zip.putNextEntry(new ZipEntry(path + folder.getName()));
	            // read returns -1 at the end of the stream. Stopping at values of 0 or less ends
	            // the copy there.
	            while ((len = in.read(buf)) > 0)
	            {
	                zip.write(buf, 0, len);
	            }
	            // The input stream is not closed if the copy throws. The zip entry is left open,
	            // and the next putNextEntry closes it.
	            in.close();
	        }
	    }

	    private static void addFolderToZip(String path, File srcFolder, ZipOutputStream zip, boolean flatten) throws Exception
	    {

	        File folder = srcFolder;

	        String[] fileList = folder.list();

	        for (int i = 0; i < fileList.length; i++)
	        {
	            // Last three characters of the name, or the whole name if it is shorter
	            String extn = (String) fileList[i].substring(Math.max(0, fileList[i].length() - 3), fileList[i].length());
	            // This check is by the last three characters only, so a name like "backup_zip" is
	            // also skipped.
	            if (!extn.equals("zip") && !extn.equals("tmp"))
	            {
	                // Flatten puts only the top-level files at the zip root. Nested folders passed
	                // on with flatten false keep their paths.
	                if (flatten)
	                {
	                    addToZip("", new File(srcFolder, fileList[i]), zip);
	                }
	                else
	                    addToZip(path + folder.getName(), new File(srcFolder, fileList[i]), zip);
	            }
	        }
	    }

}
