package it.privivik.core;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Class InstallIdManager
 * This class manages the ID of the Installation.
 */
public class InstallIdManager {
	
	// TAG
	private static final String TAG = InstallIdManager.class.getSimpleName();

    //The Installation ID in cached form
    private static String cachedId=null;
    
    //The Filename where to store the Installation ID
    private static String fileSuffix=".info";
    private static String fileName="";
    
    //The Encryption library 
	private static AesCipher cipher=null;
	
	/**
     * Gets the ID of the Installation
     * @param context : The current Application context
     * @return The ID of the Installation
     */
    public static synchronized String getInstallId(Context context) {
        // The ID is read once per process and cached; later calls skip the database and the file.
        if(cachedId==null) {
    		// The cipher key comes from animalDatabase, so it is opened here if it is not open
    		// yet.
    		if(AppConfig.animalDatabase==null) {
  	  			try {
  					AppConfig.animalDatabase = new AnimalDbHelper(context);
					AppConfig.animalDatabase.initialize();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
        	fileName= AppConfig.dataFolder + fileSuffix;
            // The file name is AppConfig.dataFolder plus ".info", inside the app's files
            // directory.
            File installation = new File(context.getFilesDir(), fileName);
            try {
                if (!installation.exists())
                	writeIdFile(installation);
                cachedId= readIdFile(installation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedId;
    }
    
    /**
     * Reads the Installation ID from file
     * @param installation : The File object for file location
     * @return The ID of the installation
     * @throws IOException
     */
    private static String readIdFile(File installation) throws IOException {
    	// The cipher is created once, from a key stored in the animal database, and shared by read
    	// and write.
    	if(cipher==null) {
    		cipher=new AesCipher(AppConfig.animalDatabase.getDescription(Database.key));
    	}
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read into memory, with its length cast to int.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Bytes are decoded with the platform default charset, matching getBytes() in writeIdFile.
        String Id= new String(bytes);
        try {
        	// If decryption fails, the raw file contents are returned as the ID.
        	Id=cipher.decrypt(Id);
        } catch(Exception ex) {
        	
        }
        return Id;
    }
    
    /**
     * Write the Installation ID to file
     * @param installation : The File object to write to
     * @throws IOException
     */
    private static void writeIdFile(File installation) throws IOException {
    	if(cipher==null) {
    		cipher=new AesCipher(AppConfig.animalDatabase.getDescription(Database.key));
    	}
    	// The ID is the device serial, a dot and a random UUID.
    	String Id=Build.SERIAL+"."+UUID.randomUUID().toString();
    	try {
    		// If encryption fails, the plain ID is written.
    		Id=cipher.encrypt(Id);
        } catch(Exception ex) {
        	
        }
        FileOutputStream out = new FileOutputStream(installation);
        out.write(Id.getBytes());
        out.close();
    }

}
